// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): result of UnvsManager.loginAuth.
package cn.ucloud.unvs.sdk.listener;

import cn.ucloud.unvs.sdk.bean.TokenBean;

public interface UnvsTokenListener {

    void onGetToken(int code, TokenBean token);

    void onGetTokenFailed(int code, Exception e);
}
