/*
 * Test screen that shows the user id passed in the userId extra and offers two actions. One logs
 * out through GarmeVikPlatform and closes this screen; the other starts a fixed test payment and
 * shows its result as a toast.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;

/**
 * @description 测试支付以及退出
 */
public class GarmeVikSecondActivity extends Activity {
    String userid;
    private AppCompatTextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikResourcesManager.getLayoutId(this, "garmevik_activity_second"));

        userid = this.getIntent().getStringExtra("userId");
        tvContent = (AppCompatTextView) GarmeVikResourcesManager.getViewTypeId(this, "textView3");
        tvContent.setText("用户id =" + userid);
    }

    /**
     * Both actions take a View so a layout can bind them as click handlers.
     */
    public void doLogout(View view) {
        GarmeVikPlatform.getInstance().doLogout();
        finish();
    }

    public void doPay(View view) {
        HuChipayInfo payInfo = new HuChipayInfo();
        payInfo.user_id = userid; //现在的 uid
        payInfo.goods_id = "1"; //购买物品 id
        payInfo.goods_name = "test"; //商品名称
        payInfo.amount = 0.01f; //支付金额
        // The order number comes from getPayOrderNum, the current time in milliseconds as text, so
        // two taps within the same millisecond yield the same number.
        payInfo.game_trade_no = getPayOrderNum(); //订单号
        Log.d("HUCHIHUCHI","payInfo.game_trade_no ="+ payInfo.game_trade_no);
        payInfo.server_id = "12";//CP 请自己获取
        payInfo.server_name = "一区";

        payInfo.role_id = "11";//cp 角色 id
        payInfo.role_name = "测试角色";//cp 角色昵称
        payInfo.role_level = 99;//角色等级

        // The callback receives the payment result code and message from the platform; here it
        // only displays them.
        GarmeVikPlatform.getInstance().doPay(payInfo, new GarmeVikPayCallback() {
            @Override
            public void callback(int code, String info) {
                //注意这里只是测试的简单回调， 网络调用在具体项目中处理
                GarmeVikUtil.showToast(GarmeVikSecondActivity.this,"支付结果code=" + code + "; msg=" + info);
            }
        });
    }

    /**
     * 获得自己的服务器订单号
     * @return
     */
    private String getPayOrderNum(){
        return  new Date().getTime() + "";//现在的时间搓
    }

}
