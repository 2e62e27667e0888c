/*
 * Shows a full-screen, non-cancelable dialog that pages through announcements, with a title, a row
 * of indicator dots, a hide checkbox and an enter button. The texts come from the parallel arrays
 * GarmeVikSDKBean.announcements and titles, which must be non-empty and of equal length, and each
 * announcement is HTML rendered into a TextSwitcher. Horizontal swipes on the text move to the
 * previous or next announcement with wrap-around, and setDot moves the red highlight to match. The
 * checkbox state is kept as a stored getTimesnight value through GarmeVikUtil params. The enter
 * button may open the entrance UI and recheck user info before dismissing.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatTextView;

public class GarmeVikActivityAnnouncement extends Dialog{
	ImageView imLogo ;
	private Activity sInstance ;
	CheckBox checkBox;
	TextSwitcher textSwitcher;
	AppCompatTextView tvTitle, tvEnter, tv;
	/**
	 * currentText is the index of the shown announcement. currentPosition is the highlighted dot,
	 * which equals currentText after each setDot.
	 */
	int currentText = 0;
	LinearLayout llDot ;
	int llDotHeight;
	ViewTreeObserver vto ;
	float tvdownx ,tvdowny, tvupx ,tvupy ;
	private CharSequence cunnrentContent;
	//记录当前位置，初始值为0
	int currentPosition = 0;
	Boolean shouldHide = false,shouldCall2CP = false;
	/**
	 * These drawables are shared dot backgrounds, gray for idle dots and red for the current one.
	 * They are styled in onCreate before any dot is created.
	 */
	GradientDrawable unChoose = new GradientDrawable() ;
	GradientDrawable Choose = new GradientDrawable() ;
	Boolean shouldShowUI;


	public GarmeVikActivityAnnouncement(Context context ,boolean shouldShowUI,boolean shouldCall2CP) {
		super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
		// The context must be an Activity, or this cast throws ClassCastException.
		sInstance = (Activity) context;
		this.shouldShowUI = shouldShowUI;
		this.shouldCall2CP = shouldCall2CP;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_announcement"));
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		unChoose.setCornerRadius(10) ;
		unChoose.setColor(Color.GRAY);
		Choose.setCornerRadius(10) ;
		Choose.setColor(Color.RED);
		setCancelable(false);
		long currentTime = GarmeVikUtil.getTimesnight();
		long recordTime = (long) GarmeVikUtil.getParam(sInstance,"TIME_RECORD", "night_time", (long)0);
		textSwitcher= findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_announcement"));
		checkBox= findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_checkbox"));
		// A stored value at or above the current getTimesnight result means hiding was chosen, so
		// the box starts checked. For example, with the default 0 and a positive current value,
		// the box starts unchecked.
		if(recordTime < currentTime){
			checkBox.setChecked(false);
			shouldHide = false ;
 		}else{
			checkBox.setChecked(true);
			shouldHide = true ;
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				shouldHide = isChecked;
				// Unchecking does not clear the stored value here; the enter button resets it to 0
				// when the box is unchecked.
				if(shouldHide){
					GarmeVikUtil.setParam(sInstance,"TIME_RECORD","night_time",GarmeVikUtil.getTimesnight());
				}
			}
		});
		tvTitle = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_content_title"));
		llDot = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_ll_dot"));
		vto = llDot.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener is removed on its first call, so the dot row height is read once,
				// after its first layout.
				llDot.getViewTreeObserver().removeGlobalOnLayoutListener(this) ;
				llDotHeight = llDot.getHeight();
				Log.d("XCC","llDotHeight =" + llDotHeight);
			}
		});
		tvEnter = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_next"));
		tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("XCC","shouldHide =" + shouldHide);
				if(!shouldHide){
					GarmeVikUtil.setParam(sInstance,"TIME_RECORD","night_time",(long)0);
				}
				if(shouldShowUI ){
					GarmeVikShowUi.showEntrance(sInstance);
				}
				if(shouldCall2CP){
					Log.d("cwj","shouldCall2CP");
					GarmeVikPlatform.getInstance().checkUserInfo();
				}
				dismiss();
			}
		});
		textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				// TextSwitcher calls this once per child view, so tv ends up pointing at the most
				// recently made view, and each view gets its own touch listener.
				tv= new AppCompatTextView(sInstance);
				tv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				tv.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getActionMasked())
						{
							case MotionEvent.ACTION_DOWN:
								{
									//按下时候的位置
									tvdownx = event.getRawX();
									tvdowny = event.getRawY();
								}
								break;
							case MotionEvent.ACTION_UP:
								{
									//松手时候位置
									tvupx = event.getRawX();
									tvupy = event.getRawY();
									float tX = tvupx - tvdownx ;
									float tY = tvupy - tvdowny ;
									// Gestures that are mostly vertical are left to the scrolling
									// movement method. For example, a move of 15 across and 80
									// down changes nothing.
									if(Math.abs(tX) < Math.abs(tY)){
										break;
									}
									// This view's scroll is reset so that it starts at the top
									// when it is shown again.
									v.scrollTo(0,0);
									setText(tX);
								}
								break;

						}
						// Returning false lets the TextView still handle the event, so scrolling
						// keeps working.
						return false;
					}
				});
				return tv;
			}
		});

		//设置第一条内容
		textSwitcher.setText(getCurrentContent(GarmeVikSDKBean. announcements[currentText]));
		tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
		//初始化移动点的view,并创建点到LinearLayout
		GarmeVikPlatformLogger.doLogger("length =" + GarmeVikSDKBean.announcements.length);
		creatDot(GarmeVikSDKBean.announcements.length);
	}

	/**
	 * 将Html字符串转换为带样式的文本
	 * @return 处理后的样式文本
	 */
	private CharSequence getCurrentContent(String content){
		// FROM_HTML_MODE_COMPACT exists only from API 24 (N); older devices use the legacy
		// single-argument form.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			cunnrentContent = Html.fromHtml(content,Html.FROM_HTML_MODE_COMPACT);
		}else{
			cunnrentContent = Html.fromHtml(content);
		}
		return cunnrentContent;
	}

	//设置TextSwitcher内容
	private void setText(float tX) {
		// Horizontal moves under 20 pixels are treated as taps and change nothing.
		if( Math.abs(tX) < 20){
			Log.d("XCC", "不移动");
			return;
		}
		// A rightward swipe (positive tX) goes back and a leftward one goes forward, with
		// wrap-around. For example, with 3 announcements, going back from 0 gives -1 and then 2,
		// and going forward from 2 gives 3 and then 0.
		if(tX > 0){
			currentText --;
		}else{
			currentText ++;
		}
		if(currentText < 0){
			currentText = GarmeVikSDKBean.announcements.length -1;
		}
		if(currentText > GarmeVikSDKBean.announcements.length -1){
			currentText = 0;
		}
		Log.d("XCC", "currentText =" + currentText);
		textSwitcher.setText(getCurrentContent(GarmeVikSDKBean.announcements[currentText]));
		tvTitle.setText(GarmeVikSDKBean.titles[currentText]);
		setDot(currentText);

	}

	//设置点的style
	private void setDot(int currentText) {
		// This relies on creatDot having added one child per announcement, so both indices name
		// existing dots.
		llDot.getChildAt(currentPosition).setEnabled(false);
		llDot.getChildAt(currentPosition).setBackground(unChoose);
		llDot.getChildAt(currentText).setEnabled(true);
		llDot.getChildAt(currentText).setBackground(Choose);
		currentPosition = currentText;
	}

	//创建指示点
	private void creatDot(int length) {
		View view;
		for(int i = 0 ; i< length ; i++){
			view = new View(sInstance);
			view.setEnabled(false);
			view.setBackground(unChoose);
			// Dots are 10 by 10 pixels, spaced by a 10-pixel left margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,10);
			params.leftMargin=10;//左边距
			llDot.addView(view,params);
		}
		// The first dot starts highlighted, matching currentText and currentPosition of 0.
		llDot.getChildAt(0).setEnabled(true);
		llDot.getChildAt(0).setBackground(Choose) ;
	}

	@Override
	public void show() {
		// Repeated show calls are ignored while the dialog is already visible.
		if (isShowing()) {
			return;
		}
		super.show();
	}
}
