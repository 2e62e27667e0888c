/*
 * A full-screen, non-cancelable login dialog. It offers account/password login, one-tap guest
 * registration, a dropdown of locally saved accounts, and links to the code-login, security and
 * forgot-password screens. The constructor stores the host Activity in a static field. onCreate
 * finds the views by resource name and wires their listeners, and onStart prefills the fields from
 * the static GarmeVikSDKBean state. Both login paths post to the server and, on code 0, write the
 * user to local storage, copy flags into GarmeVikSDKBean, notify GarmeVikPlatform and close the
 * dialog. Any other code shows the server's msg as a toast.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login dialog. Every callback reaches the host Activity through the static sInstance, so the
 * newest instance's Activity is the one used by all of them.
 */
public class GarmeVikActivityLogin extends Dialog {
    /**
     * Assigned in the constructor by casting the passed Context, so the dialog must be built with
     * an Activity or the cast throws ClassCastException.
     */
    static Activity sInstance;
    /**
     * Copied from sInstance in onCreate.
     */
    static Activity sInstance1;
    private EditText jd_editTextAccount;
    private EditText jd_editTextPwd;
    /**
     * Saved-account dropdown, created lazily on the first showAccountsChoose call and then reused;
     * null until then, which is why every dismiss path checks it first.
     */
    private PopupWindow pop;


    AppCompatTextView btnLogin;


    /**
     * Rebuilt by every getData call; the dropdown's delete callback removes entries from it by
     * position.
     */
    private List<AccountInfo> listAccount;

    private DropdownAdapter adapter;

    private View accountPart;
    private GarmeVikActivityCodeLogin codeLogin;
    /**
     * Holds the msg of the most recent failed response from either login path.
     */
    String loginErrorMsg;
    private ImageView imBack;
    private ConstraintLayout loginUI;
    AppCompatTextView textViewForgetPwd;
    private CheckBox ruleCheckBox;
    AppCompatTextView tvGuest;
    AppCompatTextView tvSecurity;
    /**
     * Time in milliseconds of the last accepted guest tap, compared against FAST_CLICK_DELAY_TIME
     * to drop repeat taps.
     */
    private long guestLastClick = 0;
    private long serurityLastClick = 0;
    /**
     * Minimum gap in milliseconds between accepted guest or security taps: a tap 1200 ms after the
     * last accepted one is ignored, a tap at 1600 ms goes through.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1500;
    AppCompatTextView tvRule;
    private CheckBox checkBox;
    /**
     * Mirrors ruleCheckBox. Both login paths refuse to run until the terms box is ticked.
     */
    private boolean isAgree = false;

    public GarmeVikActivityLogin(Context context) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        // A static field is written from an instance constructor, so creating a second dialog
        // redirects the first one's callbacks to the new Activity.
        sInstance = (Activity) context;

    }

    /**
     * Removes spaces from every edit to the password field. Pasting "ab c" inserts "abc";
     * returning null keeps input without spaces unchanged.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.subSequence(start, end).toString().contains(" ")) {
                return source.subSequence(start, end).toString().replace(" ", "");
            } else {
                return null;
            }

        }
    };

    private View.OnClickListener guestLisetner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The agreement check runs before the fast-click check, so a refused tap does not
            // start the 1.5-second window.
            if (!isAgree) {
                GarmeVikUtil.showToast(sInstance, "请勾选下方的服务条例和隐私协议，方可继续");
                return;
            }
            doGuestLogin();
        }
    };

    private void doGuestLogin() {
        Log.d("XCC", "doGuestLogin");
        // Drops a tap that comes within FAST_CLICK_DELAY_TIME of the last accepted one; the
        // timestamp is refreshed only after this check passes.
        if (System.currentTimeMillis() - guestLastClick < FAST_CLICK_DELAY_TIME) {
            return;
        }
        GarmeVikPlatform.getInstance().reportAction(7108, "loginui_quick", GarmeVikUtil.getTimeStamp());
        Log.d("XCC", "游客登录登录中");
        // Stamped before the request is sent, so further taps are ignored while the request is in
        // flight, for up to 1.5 seconds.
        guestLastClick = System.currentTimeMillis();
        GarmeVikHttpRequest.doPost(sInstance, "https://sdk-server.platform.example/api/user/register_guest", GarmeVikHttpParams.guestrRegister(), new GarmeVikRequestCallback() {

            @Override
            public void onSuccess(String response) {
                // Any exception here, including a JSONException from a missing key, is caught and
                // only printed, which leaves the dialog open with no message.
                try {
                    int code;
                    Log.d("XCC", "游客登录");
                    GarmeVikPlatformLogger.doLogger(response);
                    JSONObject object = new JSONObject(response);
                    code = object.getInt("code");
                    Log.d("XCC", "游客登录获取到的cod =" + code);
                    GarmeVikPlatformLogger.doLogger("游客登录获取到的cod =" + code);
                    // Code 0 means success; any other code shows the server's msg and keeps the
                    // dialog open.
                    if (code == 0) {
                        GarmeVikSDKBean.isRegistOrGuest = true;
                        GarmeVikUtil.setParam(sInstance, "LAST_LOGIN_TYPE", "login_type", "account_login");
                        // The data field arrives as a JSON string and is parsed a second time into
                        // its own object.
                        JSONObject data = new JSONObject(object.getString("data"));
                        GarmeVikSDKBean.realVerifyTips = data.getString("show_idcard_tip_msg");
                        GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                        Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                        // The platform is given the whole data object before the individual fields
                        // are read, so it gets it even if a later getString throws.
                        GarmeVikPlatform.getInstance().loginCallback(data);
                        final String strAccount = data.getString("account");
                        final String strPwd = data.getString("password");
                        String token = data.getString("token");
                        String userId = data.getString("user_id");
                        String phone = data.getString("phone");

                        // An empty id-card number or name is stored as "0" rather than as an empty
                        // string.
                        String idcardNum = TextUtils.isEmpty(data.getString("idcard_num")) ? "0" : data.getString("idcard_num");
                        String idcardName = TextUtils.isEmpty(data.getString("idcard_name")) ? "0" : data.getString("idcard_name");
                        GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                        GarmeVikSDKBean.isShowIDcard = data.getInt("show_idcard");
                        GarmeVikSDKBean.isShowBindPhone = data.getInt("show_bindphone");
                        String is_idcard = data.getString("is_idcard");
                        final int showUserInfo = data.getInt("show_userinfo");
                        Log.d("xcc","showUserInfo ="+showUserInfo);
                        String stringDate = GarmeVikUtil.getStringDate();
                        // Saves the server-issued guest account and password with the current date
                        // so they appear in the saved-account dropdown and can prefill the fields
                        // later.
                        GarmeVikLoginUIUser.writeLocalUser(GarmeVikPlatform.sActivity, strAccount, strPwd, stringDate, phone, idcardNum, idcardName, token, userId);

                        // The dialog and game callback are posted to the UI thread, so this part
                        // works whatever thread delivers onSuccess.
                        sInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With show_userinfo equal to 1, the game login callback and
                                // dismiss wait until the account dialog reports close; any other
                                // value does both at once.
                                if(showUserInfo ==1){
                                    GarmeVikDialogAcc dialogAcc = new GarmeVikDialogAcc(sInstance, strAccount, strPwd, new GarmeVikDialogAcc.closeCallback() {
                                        @Override
                                        public void close() {
                                            GarmeVikPlatform.getInstance().doCpLoginCallback(true);
                                            GarmeVikActivityLogin.this.dismiss();
                                        }
                                    });
                                    dialogAcc.showDialog();
                                }else{
                                    GarmeVikPlatform.getInstance().doCpLoginCallback(true);
                                    dismiss();
                                }
                            }
                        });
                    } else {
                        loginErrorMsg = object.getString("msg");
                        GarmeVikUtil.showToast(sInstance, loginErrorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                GarmeVikUtil.showToast(sInstance, message);
            }
        });
    }


    private View.OnClickListener serurityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps within 1.5 seconds of the last accepted one, the same rule as the guest
            // button but with its own timestamp.
            if (System.currentTimeMillis() - serurityLastClick < FAST_CLICK_DELAY_TIME) {
                return;
            }
            serurityLastClick = System.currentTimeMillis();
            boolean isExit;
            String account = jd_editTextAccount.getText().toString();
            isExit = GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, account);
            // Opens the security screen only when the typed account is non-empty and is found in
            // the locally saved users; otherwise it asks the player to log in first.
            if (!TextUtils.isEmpty(account) && isExit) {
                GarmeVikShowUi.showSecurityUI(sInstance);
                dismiss();
            } else {
                GarmeVikUtil.showToast(sInstance, "请先登录!");
            }

        }
    };

    /**
     * Clears both fields before closing, so a later show starts empty unless onStart fills them
     * again. When called on the UI thread, runOnUiThread runs the clearing at once.
     */
    @Override
    public void dismiss() {
        sInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jd_editTextAccount.setText("");
                jd_editTextPwd.setText("");
            }
        });
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found by resource name through GarmeVikRESFinder after setContentView, so each
        // lookup depends on that layout having loaded.
        sInstance1 = sInstance;
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_dialog_login"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Back key and outside taps cannot close the dialog; it closes only through its own
        // buttons or a successful login.
        setCancelable(false);
        GarmeVikSDKBean.sCurrentPage = "account_login";
        // Loads the saved users before any view code runs, so the security check and the dropdown
        // read current data.
        GarmeVikLoginUIUser.readLocalUser(sInstance);
        accountPart = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_account_part"));

        accountPart.setFocusableInTouchMode(true);

        imBack = (ImageView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_back"));
        imBack.setOnClickListener(new backListener());
        jd_editTextAccount = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_account"));
        jd_editTextPwd = (EditText) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_et_password"));
        // The password starts hidden; the eye checkbox toggles it later.
        jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        jd_editTextPwd.setFilters(new InputFilter[]{filter});
        tvRule = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_tips"));
        ruleCheckBox = (CheckBox) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_checkbox"));
        ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgree = isChecked;
            }
        });
        // Span ranges are character indices into this text. 9 to 15 covers the first bracketed
        // title (indices 9–14) and 16 to 22 covers the second (16–21). Changing the text means
        // recounting them.
        SpannableStringBuilder ssb = new SpannableStringBuilder("我已详细阅读并同意《服务条例》与《隐私协议》");
        ssb.setSpan(new agreementListener(), 9, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new privacyListener(), 16, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
        tvRule.setMovementMethod(LinkMovementMethod.getInstance());
        tvRule.setText(ssb);
        loginUI = (ConstraintLayout) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login_ui"));
        // A tap on the dialog background closes the dropdown and takes focus off both fields.
        loginUI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
            }
        });
        tvSecurity = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_security_setting"));
        tvGuest = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_quick_register"));
        tvSecurity.setOnClickListener(serurityListener);
        tvGuest.setOnClickListener(guestLisetner);
        btnLogin = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_login"));
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        textViewForgetPwd = (AppCompatTextView) findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_forget_password"));
        // Enlarges the forgot-password tap area once layout has run.
        addDefaultScreenArea(textViewForgetPwd);
        textViewForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GarmeVikPlatform.getInstance().reportAction(7109, "loginui_password", GarmeVikUtil.getTimeStamp());
                // Passes the currently typed account to the find-password screen, then closes this
                // dialog.
                GarmeVikShowUi.showFindPWDUI(sInstance, jd_editTextAccount.getText().toString());
                dismiss();
            }
        });

        final ImageView imList = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_account_list"));
        imList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jd_editTextAccount.clearFocus();
                jd_editTextPwd.clearFocus();
                sInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getData rereads local storage and replaces listAccount; the dropdown
                        // opens only when at least one saved account exists.
                        if (!getData().isEmpty()) {
                            showAccountsChoose();
                        }
                    }
                });

            }
        });

        jd_editTextAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        jd_editTextAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextAccount_hasFocus =" + hasFocus);
                // When the account field gains focus, an open dropdown is closed so it does not
                // cover the keyboard input.
                if (hasFocus && pop != null && pop.isShowing()) {
                    pop.dismiss();
                }

            }
        });
        jd_editTextPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        jd_editTextPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("XCC", "jd_editTextPwd_hasFocus =" + hasFocus);
                if (hasFocus && pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
            }

        });
        checkBox = findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_eye"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("XCC", "isChecked =" + isChecked);
                // Ticked shows the password as plain text; unticked masks it again.
                if (isChecked) {
                    jd_editTextPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
                } else {
                    jd_editTextPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
                }
            }
        });
        Log.d("xvc", "GarmeVikSDKBean.sLastLoginAccount =" + GarmeVikSDKBean.sLastLoginAccount);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Account prefill order: changeAccount when non-empty, else sLastLoginAccount when
        // non-null, else the field keeps its current (usually cleared) text.
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changeAccount)) {
            jd_editTextAccount.setText(GarmeVikSDKBean.changeAccount);
        } else if (GarmeVikSDKBean.sLastLoginAccount != null) {
            jd_editTextAccount.setText(GarmeVikSDKBean.sLastLoginAccount);
        }
        // Password prefill: changePassword wins. Otherwise sLastLoginPwd is used only if
        // sLastLoginAccount is still in local storage, so a deleted account's password is blanked
        // instead of restored.
        if (!TextUtils.isEmpty(GarmeVikSDKBean.changePassword)) {
            jd_editTextPwd.setText(GarmeVikSDKBean.changePassword);
        } else if (GarmeVikSDKBean.sLastLoginPwd != null) {
            boolean isExit = GarmeVikLoginUIUser.searchLocalUserInfo(sInstance, GarmeVikSDKBean.sLastLoginAccount);
            if (isExit) {
                jd_editTextPwd.setText(GarmeVikSDKBean.sLastLoginPwd);
            } else {
                jd_editTextPwd.setText("");
            }
        }
        Log.d("XCC", "isFirstLogin =" + GarmeVikSDKBean.isFirstLogin);
    }

    /**
     * Rebuilds listAccount from GarmeVikLoginUIUser.sLocalUsers after rereading storage. Entries
     * that fail JSON parsing are skipped, and a missing last_login_time becomes "".
     */
    private List<AccountInfo> getData() {
        listAccount = new ArrayList<AccountInfo>();
        GarmeVikLoginUIUser.readLocalUser(sInstance);
        JSONObject jsonObject = null;
        int length = GarmeVikLoginUIUser.sLocalUsers.length();
        for (int i = 0; i < length; i++) {
            try {
                jsonObject = GarmeVikLoginUIUser.sLocalUsers.getJSONObject(i);
                String account = (String) jsonObject.get("account");
                String pwd = (String) jsonObject.get("pwd");
                String lastLoingTime = "";
                if (jsonObject.has("last_login_time")) {
                    lastLoingTime = (String) jsonObject.get("last_login_time");
                }
                listAccount.add(new AccountInfo(account, pwd, lastLoingTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return listAccount;
    }

    /**
     * Sets the popup height to five times the account field's current height whatever the list
     * size, e.g. a 96-pixel field gives 480 pixels. Before the first layout, getHeight returns 0.
     */
    private void updatePopHeight() {
        if (listAccount.size() >= 2) {
            pop.setHeight(jd_editTextAccount.getHeight() * 5);
        } else {
            pop.setHeight(jd_editTextAccount.getHeight() * 5);
        }
    }


    /**
     * 在账号输入区下方显示或隐藏已保存账号的下拉框
     */
    protected void showAccountsChoose() {
        // The first call builds the popup and shows it; later calls only toggle it, so the list
        // content is set when the popup is created.
        if (pop == null) {
            View view = LayoutInflater.from(sInstance).inflate(GarmeVikRESFinder.getId(sInstance, "layout", "garmevik_account_list"), null);
            ListView listView = (ListView) view.findViewById(GarmeVikRESFinder.getId(sInstance, "id", "garmevik_show_acc"));
            adapter = new DropdownAdapter(sInstance);
            adapter.setData(getData());
            adapter.setCallback(new DropdownListCallback() {
                @Override
                public void chooseCallback(String account, String pwd) {
                    pop.dismiss();
                    jd_editTextAccount.setText(account);
                    jd_editTextPwd.setText(pwd);
                }

                @Override
                public void deleteCallback(String account, int position) {
                    Log.d("XCC", "position =" + position);
                    listAccount.remove(position);
                    adapter.setData(listAccount);
                    adapter.notifyDataSetInvalidated();
                    GarmeVikLoginUIUser.delLocalUser(GarmeVikPlatform.sActivity,account);
                    updatePopHeight();
                }
            });

            listView.setDivider(new ColorDrawable(Color.GRAY));// 设置分割线
            listView.setCacheColorHint(Color.WHITE);
            listView.setDividerHeight(1);

            listView.setAdapter(adapter);
            // Width matches the account area, and height starts at 0 until updatePopHeight sets
            // it; accountPart must already be laid out or the width is 0.
            pop = new PopupWindow(view, accountPart.getWidth(), 0);
            // Clipping is off so the popup can extend past the window edge instead of being
            // squeezed.
            pop.setClippingEnabled(false);
            updatePopHeight();
            pop.showAsDropDown(accountPart);
        } else {
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                pop.showAsDropDown(accountPart);
            }
        }
    }

    private void doLogin() {
        final String account = jd_editTextAccount.getText().toString();
        final String strPwd = jd_editTextPwd.getText().toString();
        // The terms box must be ticked first; after that, an empty account or password returns
        // silently with no message.
        if (!isAgree) {
            GarmeVikUtil.showToast(sInstance, "请勾选下方的服务条例和隐私协议，方可继续");
            return;
        }
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(strPwd)) {
            return;
        }
        GarmeVikPlatform.getInstance().reportAction(7106, "loginui_login", GarmeVikUtil.getTimeStamp());
        // Unlike the guest path, this callback has no try/catch, so a missing key throws
        // JSONException out of onSuccess to GarmeVikHttpRequest.
        GarmeVikHttpRequest.doPost(sInstance, GarmeVikPlatformConst.URL_LOGIN, GarmeVikHttpParams.userLogin(account, strPwd), new GarmeVikRequestCallback() {

            @Override
            public void onSuccess(String response) throws JSONException {
                GarmeVikPlatformLogger.doLogger(response);
                JSONObject object = new JSONObject(response);
                int code = object.getInt("code");
                if (code == 0) {
                    String stringDate = GarmeVikUtil.getStringDate();
                    JSONObject data = new JSONObject(object.getString("data"));
                    GarmeVikSDKBean.showCheckIdcard = data.getInt("show_check_idcard");
                    GarmeVikSDKBean.realVerifyTips = data.getString("show_idcard_tip_msg");
                    Log.d("garmevik", "showCheckIdcard =" + GarmeVikSDKBean.showCheckIdcard);
                    String token = data.getString("token");
                    String phone = data.getString("phone");
                    String idcardNum = TextUtils.isEmpty(data.getString("idcard_num")) ? "0" : data.getString("idcard_num");
                    String idcardName = TextUtils.isEmpty(data.getString("idcard_name")) ? "0" : data.getString("idcard_name");
                    String userId = data.getString("user_id");
                    // The stored account comes from the server response, but the password stored
                    // is the one typed into the field.
                    String userAccount = data.getString("account");
                    GarmeVikLoginUIUser.writeLocalUser(GarmeVikPlatform.sActivity, userAccount, strPwd, stringDate, phone, idcardNum, idcardName, token, userId);

                    GarmeVikPlatform.getInstance().loginCallback(data);
                    String is_idcard = data.getString("is_idcard");
                    GarmeVikSDKBean.isForceIdcard = data.getInt("is_force_idcard");
                    GarmeVikSDKBean.isShowIDcard = data.getInt("show_idcard");
                    GarmeVikSDKBean.isShowBindPhone = data.getInt("show_bindphone");
                    // This path closes the dialog before the game login callback; the guest path
                    // calls back first.
                    dismiss();
                    GarmeVikPlatform.getInstance().doCpLoginCallback(true);

                } else {
                    loginErrorMsg = object.getString("msg");
                    GarmeVikUtil.showToast(sInstance, loginErrorMsg);
                }
            }

            @Override
            public void onError(String message) {
                GarmeVikUtil.showToast(sInstance, message);
            }

        });
    }


    @Override
    public void show() {
        // Guards against calling show on a dialog that is already visible.
        if (isShowing()) {
            return;
        }
        super.show();
    }

    private class backListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
           // The code-login dialog is created once and reused on later back taps; it is shown
           // before this dialog closes.
           if (codeLogin == null) {
               codeLogin = new GarmeVikActivityCodeLogin(sInstance);
           }
           codeLogin.show();
           dismiss();
        }
    }

    /**
     * 通过父视图的 TouchDelegate 调整视图的可点击区域
     *
     * @param view 要调整点击区域的视图
     */
    private void addDefaultScreenArea(final View view) {
        // The parent must be a ViewGroup, since getParent is cast without a check.
        ViewGroup viewGroup = ((ViewGroup) view.getParent());
        // Posting to the parent delays the work until after layout, when getHitRect returns the
        // view's real bounds.
        viewGroup.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.setEnabled(true);
                view.getHitRect(rect);
                // Grows the hit area by 50 pixels on each side. Bounds (10,10)-(110,50) become
                // (-40,-40)-(160,100).
                rect.top -= 50;
                rect.bottom += 50;

                rect.left -= 50;
                rect.right += 50;

                // A parent holds a single TouchDelegate, so this replaces any delegate the parent
                // already had.
                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    private class privacyListener extends ClickableSpan {
        @Override
        public void onClick(android.view.View view) {
            // Opens the rule dialog with the privacy-policy URL constant.
            GarmeVikShowUi.showRuleDialog(sInstance, GarmeVikPlatformConst.URL_POLICY);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the span text in a fixed colour with no underline; agreementListener draws it
            // the same way.
            ds.setColor(Color.parseColor("#FD6464"));
            ds.setUnderlineText(false);
        }
    }

    private class agreementListener extends ClickableSpan {

        @Override
        public void onClick(android.view.View view) {
            // Opens the rule dialog with the user-agreement URL constant.
            GarmeVikShowUi.showRuleDialog(sInstance, GarmeVikPlatformConst.URL_AGREEMENT);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FD6464"));
            ds.setUnderlineText(false);
        }
    }
}
