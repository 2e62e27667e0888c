/*
 * Opens the SDK's dialogs on the UI thread of the activity passed in. Each method hands its work
 * to Activity.runOnUiThread, which runs it at once when already on that thread and posts it
 * otherwise, so callers may be on any thread. The login, entrance, delete-account, delete-tips,
 * delete-confirm and web dialogs are cached in static fields and reused, while the others are
 * built anew on each call. Some arguments a dialog needs are first stored in static fields and
 * read back inside the runnable. closeEntrance dismisses the dialog that showEntrance cached and
 * leaves the field set.
 */
package garmevik.jedigames.platform;

import android.app.Activity;

/**
 * 统一管理显示界面
 */

public class GarmeVikShowUi {
    /**
     * Built with the activity passed in and reused on later calls from that activity; another
     * activity (one recreated, say) gets a new one.
     */
    private static GarmeVikActivityLogin accountLogin;

    //显示登录界面
    static void showLoginUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (accountLogin == null || GarmeVikActivityLogin.sInstance != activity) {
                    accountLogin = new GarmeVikActivityLogin(activity);
                }
                accountLogin.show();
            }
        });
    }

    /**
     * Cached entrance dialog shared by showEntrance and closeEntrance; showEntrance replaces it
     * when its sInstance no longer matches the activity passed in.
     */
    static GarmeVikActivityEntrance entrance;

    //入口显示
    static void showEntrance(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (entrance == null || entrance.sInstance != activity) {
                    entrance = new GarmeVikActivityEntrance(activity);
                }
                entrance.show();
            }
        });
    }

    static void closeEntrance(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when showEntrance was never called or the dialog is already hidden;
                // the field keeps the dismissed dialog, so the next showEntrance with the same
                // activity shows that object again.
                if (entrance != null && entrance.isShowing()) {
                    entrance.dismiss();
                }
            }
        });
    }

    //手机快速登录
    static void showPhoneQuickLogin(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is used only to reach its UI thread; the quick-login singleton is
                // asked for the phone without being given the activity.
                GarmeVikActivityQuickLogin.getInstance().getPhone();
            }
        });
    }

    /**
     * Account for the find-password dialog, written before the runnable is posted and read when it
     * runs.
     */
    static String fgAccount;

    //展示忘记密码弹窗
    static void showFindPWDUI(final Activity activity, final String account) {
        fgAccount = account;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on every call, so nothing from an earlier find-password
                // dialog is reused.
                new GarmeVikActivityFindPwd(activity, fgAccount).show();
            }
        });
    }

    /**
     * Account and phone code for the new-password dialog; both are written before posting and read
     * inside the runnable.
     */
    static String fAccount;
    static String pCode;

    //展示新密码弹窗
    static void showNewPWDUI(final Activity activity, final String account, final String phoneCode) {
        fAccount = account;
        pCode = phoneCode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GarmeVikActivityNewPwd(activity, fAccount, pCode).show();
            }
        });
    }

    //展示实名认证弹窗
    static void showRealVerifyUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The action report is sent on the UI thread, once per call, just before the
                // dialog is built, using a timestamp from GarmeVikUtil.
                GarmeVikPlatform.getInstance().reportAction(7114, "idcard_ui", GarmeVikUtil.getTimeStamp());
                new GarmeVikActivityRealVerify(activity).show();
            }
        });
    }

    /**
     * 展示用户中心弹窗
     *
     * @param activity :上下文
     */
    static void showSecurityUI(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GarmeVikActivitySecurity(activity).show();
            }
        });
    }

    static boolean shouldShowUI;

    static boolean shouldCall2CP;

    /**
     * 公告和客服中心
     *
     * @param activity ：上下文
     * @param shouldShowUI :关闭公告后是否显示登录入口
     * @param shouldCall2CP :关闭公告后是否继续检查用户信息
     */
    static void showAnnouncementUI(final Activity activity, boolean shouldShowUI, boolean shouldCall2CP) {
        // The parameters share the fields' names, so the class name is needed to write the fields;
        // the runnable then reads the fields, not the parameters.
        GarmeVikShowUi.shouldShowUI = shouldShowUI;
        GarmeVikShowUi.shouldCall2CP = shouldCall2CP;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GarmeVikActivityAnnouncement(activity, GarmeVikShowUi.shouldShowUI, GarmeVikShowUi.shouldCall2CP).show();
            }
        });
    }

    //解绑手机
    static void showUnbindPhone(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GarmeVikActivityChangeBind(activity).show();
            }
        });
    }

    //修改手机
    static void showChangePhone(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Builds the same dialog type with the same argument as showUnbindPhone.
                new GarmeVikActivityChangeBind(activity).show();
            }
        });
    }

    static void showBindPre(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports the same code and tag as showBindPhone, then builds
                // GarmeVikActivityBindPre instead.
                GarmeVikPlatform.getInstance().reportAction(7112, "bind_phone_ui", GarmeVikUtil.getTimeStamp());
                new GarmeVikActivityBindPre(activity).show();
            }
        });
    }

    //绑定手机
    static void showBindPhone(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GarmeVikPlatform.getInstance().reportAction(7112, "bind_phone_ui", GarmeVikUtil.getTimeStamp());
                new GarmeVikActivityBind(activity).show();
            }
        });
    }

    /**
     * Created on the first call and reused on every later call, whichever activity is passed.
     */
    static GarmeVikActivityDeleteAccount deleteAccount;

    //删除账号
    static void showDeleteAccount(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deleteAccount == null) {

                    deleteAccount = new GarmeVikActivityDeleteAccount(activity);
                }
                deleteAccount.show();
            }
        });
    }

    /**
     * Like deleteAccount, built on the first call and reused afterwards regardless of the activity
     * passed.
     */
    static GarmeVikActivityDeleteTips deleteTips;

    //删除账号提示界面
    static void showDeleteTips(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deleteTips == null) {

                    deleteTips = new GarmeVikActivityDeleteTips(activity);
                }
                deleteTips.show();
            }
        });
    }

    /**
     * Built once, so only the activity and callback of the first call reach the constructor; later
     * calls show that same dialog.
     */
    static GarmeVikActivityDeleteConfirm deleteConfirm;

    //删除账号确认界面
    static void showDeleteConfirm(final Activity activity, final GarmeVikDialogTipsCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deleteConfirm == null) {

                    deleteConfirm = new GarmeVikActivityDeleteConfirm(activity, callback);
                }
                deleteConfirm.show();
            }
        });
    }

    /**
     * One web dialog serves both rule pages; loadUrl runs before show on each call, so the dialog
     * displays the URL from the latest call.
     */
    static GarmeVikWebDialog webDialog;

    //展示隐私规则和服务条款
    static void showRuleDialog(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webDialog == null) {

                    webDialog = new GarmeVikWebDialog(activity);
                }
                webDialog.loadUrl(url);
                webDialog.show();
            }
        });
    }
}
