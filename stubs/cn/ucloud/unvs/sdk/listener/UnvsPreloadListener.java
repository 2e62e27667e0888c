// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): result of
// UnvsManager.preloadAuthorization.
package cn.ucloud.unvs.sdk.listener;

import cn.ucloud.unvs.sdk.bean.PreloadResultBean;

public interface UnvsPreloadListener {

    void onPreloaded(int code, PreloadResultBean result);

    void onPreloadFailed(int code, Exception e);
}
