/*
 * Keeps one floating ball view per process and adds it over an activity's window through the
 * WindowManager. show() posts GetTokenRunnable, which keeps trying to add the view with the
 * activity's window token. close() removes it, and hide()/display() only toggle its visibility.
 * Touch handling drags the ball within the screen. On release it reports a quick tap as a click
 * and starts AnimationTimerTask on a Timer thread to slide the ball to the nearer side edge. It
 * also queues a message that calls hidePop 2.5 s later to push the ball half off that edge. The
 * drag code, the snap task and hidePop all mutate the same mLayoutParams, and they share the
 * static ISSHOW, isNearLeft and stickRgihtWidth.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class GarmeVikFloatView {
    private static final String TAG = "HUCHIFLOATVIEW";
    /**
     * The ball's only window params: x and y are its top-left position in pixels and are changed
     * by dragging, snapping and hidePop alike.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * hidePop assigns it the same object as mLayoutParams, so the two names always refer to one
     * set of params.
     */
    private WindowManager.LayoutParams halfPop_mLayoutParams;//充当悬浮球的一半的大小，   把自己隐藏在边缘的半边
    private WindowManager mWindowManager;
    private Context mContext;
    private View mPopView;


    private int mWidth; // 手机屏幕的宽
    private int mHeight; // 手机屏幕的高
    private float mPrevX; // 上一次触摸的X坐标
    private float mPrevY; // 上一次触摸的Y坐标
    private Timer mAnimationTimer; // 贴边动画timer
    private AnimationTimerTask mAnimationTask; // 贴边动画timertask
    private Handler mHander = new Handler(); // 用来post动画线程更新UI
    /**
     * Written by each AnimationTimerTask constructor and read later by hidePop to choose which
     * edge to hide behind.
     */
    private static boolean isNearLeft = true; // 判断是否应该贴近左边，是为true，否则false
    private FloatingLayerListener mListener;//悬浮球点击监听回调

    private BigDecimal mStartClickTime;
    private long mLastTouchDownTime;

    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * The x value that hidePop stores after half-hiding on the right; a release whose x still
     * equals it is treated as a tap on the half-hidden ball.
     */
    private static float stickRgihtWidth;//暂存贴边到右边的位置
    public static boolean ISSHOW = false;//判断悬浮球是否显示
    /**
     * Milliseconds from touch down to release; a shorter press counts as a click even if the
     * finger moved.
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;
    private GetTokenRunnable mGetTokenRunnable;
    private int mGetTokenPeriodTime = 500;
    /**
     * Milliseconds between snap frames, about 60 frames per second.
     */
    private int mAnimatonPeriodTime = 16;
    private static GarmeVikFloatView sFloatingLayer;

    private boolean isMove = false; //是否处于拖拽移动状态
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that builds the singleton; message 1 half-hides the ball.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d("cwj", "hidePop");
                    hidePop();//半隐藏悬浮球
                    break;
            }

        }
    };


    /**
     * Order matters: initDrag attaches its listener to the view that initView inflates, and the
     * params need the display size.
     */
    private GarmeVikFloatView(Context context) {
        this.mContext = context;
        initView();
        initWindowManager();
        initLayoutParams();
        initDrag();
    }

    /**
     * Double-checked lazy creation: only the context from the first call is kept, and later
     * contexts are ignored.
     */
    public static GarmeVikFloatView getInstance(Context context) {
        if (sFloatingLayer == null) {
            synchronized (GarmeVikFloatView.class) {
                if (sFloatingLayer == null) {
                    sFloatingLayer = new GarmeVikFloatView(context);
                }
            }
        }
        return sFloatingLayer;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPopView = inflater.inflate(GarmeVikRESFinder.getId(mContext, "layout", "garmevik_floating_view"), null);
    }

    private void initWindowManager() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    private void initLayoutParams() {
        // The screen size is read once here, so clamping and snapping keep using these values
        // afterwards.
        mWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        // An attached dialog window needs a parent window token, which GetTokenRunnable supplies;
        // no-limits lets x go negative for half-hiding, and not-focusable leaves key input to the
        // activity.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        mLayoutParams.x = 0;
        // Integer division comes first: a height of 1000 gives 166 * 4 = 664, not 666.
        mLayoutParams.y = mContext.getResources().getDisplayMetrics().heightPixels / 6 * 4;
    }

    private void initDrag() {
        mPopView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastTouchDownTime = System.currentTimeMillis();
                        handler.removeMessages(1);//移除待执行的半隐藏消息
                        // A snap still running stops here, so it neither moves the ball under the
                        // finger nor outlives the timer that the release below replaces.
                        if (mAnimationTimer != null) {
                            mAnimationTimer.cancel();
                        }
                        xInScreen = mPrevX = event.getRawX();
                        yInScreen = mPrevY = event.getRawY();
                        mStartClickTime = BigDecimal.valueOf(System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The delta is since the previous event; the int += float assignment
                        // truncates, so x = 50 with a delta of 2.7 becomes 52.
                        float x = event.getRawX() - mPrevX;
                        float y = event.getRawY() - mPrevY;
                        mLayoutParams.x += x;
                        mLayoutParams.y += y;
                        xDownInScreen = mPrevX = event.getRawX();
                        yDownInScreen = mPrevY = event.getRawY();
                        //下面是限制悬浮球拖拽的范围
                        if (mLayoutParams.x < 0) {
                            mLayoutParams.x = 0;
                        }
                        if (mLayoutParams.x > mWidth - mPopView.getWidth()) {
                            mLayoutParams.x = mWidth - mPopView.getWidth();
                        }
                        if (mLayoutParams.y < 0) {
                            mLayoutParams.y = 0;
                        }
                        // The lowest allowed y leaves room for two ball heights: with a height of
                        // 1920 and a 120 px ball, y stops at 1680.
                        if (mLayoutParams.y > mHeight - mPopView.getHeight() * 2) {
                            mLayoutParams.y = mHeight - mPopView.getHeight() * 2;
                        }

                        try {
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only elapsed time decides a click; the ball still snaps and schedules
                        // hiding afterwards.
                        if (isOnClickEvent() && mListener != null) {
                            mListener.onClick();
                        }

                        // True after hidePop parked the ball on the right, for example at x = 1020
                        // with a 120 px ball; the reveal moves it back to 960, and it is
                        // half-hidden again later.
                        if (mLayoutParams.x == stickRgihtWidth) {
                            //此时点到悬浮球，应该先显示全显部分的悬浮球
                            mLayoutParams.x = mLayoutParams.x - mPopView.getWidth() / 2;
                            mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                            //执行停留效果
                            Log.d("cwj", "sendMsgToHidePop_2");
                            sendMsgToHidePop();
                            return false;
                        }
                        //松开时使得悬浮球吸附在边缘
                        mAnimationTimer = new Timer();
                        // Each release starts a fresh Timer thread for the snap, and the next
                        // ACTION_DOWN cancels it.
                        mAnimationTask = new AnimationTimerTask();
                        mAnimationTimer.schedule(mAnimationTask, 0, mAnimatonPeriodTime);
                        Log.d("cwj", "sendMsgToHidePop_1");
                        // Hiding is queued for 2.5 s after release, which is far longer than a
                        // snap of about 10 frames at 16 ms.
                        sendMsgToHidePop();
                        break;
                }
                return false;
            }
        });
    }

    protected boolean isOnClickEvent() {
        // For example, down at 1000 ms and up at 1120 ms gives 120 < 150, so it is a click.
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    public void show(Activity activity) {
        Log.d("XCC", "show =" + ISSHOW);
        // While ISSHOW is true, nothing happens and the activity argument is ignored.
        if (!ISSHOW) {
            if (mPopView.getParent() != null) {
                // Still added after hide(): adding it again would fail, so it is only made visible.
                display();
                return;
            }
            // 创建一个定时任务，在尝试期间不断请求获得token
            mGetTokenRunnable = new GetTokenRunnable(activity);
            // ISSHOW is set before the view is actually added, so repeated show calls are ignored
            // until close, or until every attempt to add it has failed.
            mHander.postDelayed(mGetTokenRunnable, 500);
            ISSHOW = true;
        }
    }

    public void close() {
        Log.d("XCC", "close =" + ISSHOW);
        try {
            if (ISSHOW) {
                // A pending add is dropped and ISSHOW cleared even if the view was not added yet;
                // onClose is called only if removal does not throw.
                mHander.removeCallbacks(mGetTokenRunnable);
                ISSHOW = false;
                mWindowManager.removeViewImmediate(mPopView);
                if (mListener != null){
                    mListener.onClose();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

    }

    /**
     * 隐藏悬浮球
     */
    public void hide() {
        // The view stays attached to the window manager, so a later show() goes to display()
        // through its getParent() check.
        if (mPopView != null) {
            Log.d("XCC", "hide ");
            mPopView.setVisibility(View.INVISIBLE);
            ISSHOW = false;
        } else {
            Log.d("XCC", "null_hide");
        }
    }


    /**
     * 显示悬浮球，在hide()后调用
     */
    public void display() {
        if (mPopView != null) {
            mPopView.setVisibility(View.VISIBLE);
            ISSHOW = true;
        }
    }

    /**
     * Returns the singleton so calls can be chained; the listener replaces any earlier one.
     */
    public GarmeVikFloatView setListener(FloatingLayerListener listener) {
        if (sFloatingLayer != null) {
            this.mListener = listener;
        }
        return sFloatingLayer;
    }

    /**
     * Each show() creates a new runnable, so the attempt count starts over: attempts run at 500 ms
     * and then every 500 ms, and the tenth comes at 5000 ms.
     */
    class GetTokenRunnable implements Runnable {
        private Activity mActivity;
        int count = 0;

        public GetTokenRunnable(Activity activity) {
            mActivity = activity;
        }

        public void run() {
            if (mActivity == null) {
                return;
            }
            IBinder token = null;
            try {
                // The decor view has no window token until it is attached to a window, which is
                // why this retries.
                token = mActivity.getWindow().getDecorView().getWindowToken();
            } catch (Exception e) {
            }
            if (token != null) {
                try {
                    mLayoutParams.token = token;
                    mWindowManager.addView(mPopView, mLayoutParams);
                    // Dropping the activity makes any later run of this runnable return at once.
                    mActivity = null;
                    return;
                } catch (Exception e) {

                }
            }
            count++;
            // 清空token
            mLayoutParams.token = null;
            // After the tenth failed attempt ISSHOW is cleared, so a later show() can start over.
            if (count < 10) {
                if (mLayoutParams == null) {
                } else {
                    mHander.postDelayed(mGetTokenRunnable, mGetTokenPeriodTime);
                }
            } else {
                ISSHOW = false;
            }
        }

    }

    /**
     * 贴边动画
     */
    class AnimationTimerTask extends TimerTask {
        /**
         * The target x for the side edge and the per-frame move, which is one tenth of the
         * distance measured when the task is built.
         */
        int mDestX, mStepX;

        public AnimationTimerTask() {
            // For example, with mWidth 1080, x 600 and a 120 px ball: the target is 960 and the
            // step is (1080 - 600) / 10 = 48, so x runs 648, 696 … 936 and then lands on 960.
            if (mLayoutParams.x > mWidth / 2) {
                isNearLeft = false;

                mDestX = mWidth - mPopView.getWidth();
                mStepX = (mWidth - mLayoutParams.x) / 10;

            } else {
                isNearLeft = true;
                mDestX = 0;
                // From a half-hidden left position of -60, the step is +6 and the ball slides back
                // to 0 in 10 frames.
                mStepX = -(mLayoutParams.x / 10);
            }
        }

        @Override
        public void run() {

            // Snap to the target when it is within one step, so the last frame lands exactly on
            // it; a zero step (under 10 px to go) snaps at once.
            if (mStepX == 0 || Math.abs(mDestX - mLayoutParams.x) <= Math.abs(mStepX)) {
                mLayoutParams.x = mDestX;
            } else {
                mLayoutParams.x += mStepX;
            }
            try {
                // The Timer thread only changes x; the window update is posted to mHander, so it
                // runs on the thread whose looper that handler uses.
                mHander.post(new Runnable() {

                    @Override
                    public void run() {
                        mWindowManager.updateViewLayout(mPopView, mLayoutParams);
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
            // Canceling the Timer ends its thread; a new one is made on the next release.
            if (mLayoutParams.x == mDestX) {
                mAnimationTask.cancel();
                mAnimationTimer.cancel();
            }
        }

    }

    /**
     * Each call queues another message 1, so several can be pending; ACTION_DOWN removes all of
     * them.
     */
    public void sendMsgToHidePop() {
        Log.d("cwj", "sendMsgToHidePop");
        Message message = new Message();
        message.what = 1;
        handler.sendMessageDelayed(message, 2500);
    }

    /**
     * For example, with a 120 px ball, the left side gives x = -60, and the right side moves x
     * from 960 to 1020 and saves 1020 in stickRgihtWidth.
     */
    private void hidePop() {


        halfPop_mLayoutParams = mLayoutParams;
        if (isNearLeft) {
            //贴近左边的时候
            //让悬浮球飞出去，然后部分隐藏
            mLayoutParams.x = -(mPopView.getWidth() / 2);
        } else {
            //贴近右边的时候
            mLayoutParams.x = mLayoutParams.x + mPopView.getWidth() / 2;
            stickRgihtWidth = halfPop_mLayoutParams.x;//保存停靠到右边的值
        }

        Log.d("xcc", "mPopView.isShown() ====>>>>" + mPopView.isShown());
        // x has already been changed above, but the window is updated only while the ball counts
        // as showing and its view is shown.
        if (ISSHOW) {
            if (null != mPopView) {
                if (mPopView.isShown()) {
                    mWindowManager.updateViewLayout(mPopView, halfPop_mLayoutParams);
                }
            }
        }
    }

    /**
     * onClick is called on a short tap release and onClose after a successful close().
     */
    public interface FloatingLayerListener {
        void onClick();

        void onShow();

        void onClose();
    }

}
