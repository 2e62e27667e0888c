// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), a billing SDK: every payment
// answers unpaid ("6001", cancelled by the user) unless a test sets another result itself.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String sResultStatus = "6001";
    private static String sResult = "";
    private static String sMemo = "user cancelled";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** For tests only: the result every later payV2 answers, until set again. */
    public static synchronized void setResult(String resultStatus, String result, String memo) {
        sResultStatus = resultStatus;
        sResult = result;
        sMemo = memo;
    }

    /**
     * The real payV2 runs the Alipay payment screen and blocks until it ends; this ignores
     * orderInfo and isShowPayLoading and returns at once.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            answer.put("resultStatus", sResultStatus);
            answer.put("result", sResult);
            answer.put("memo", sMemo);
        }
        Log.d("PayTask", "payV2 from " + mActivity.getClass().getName() + " -> " + answer);
        return answer;
    }
}
