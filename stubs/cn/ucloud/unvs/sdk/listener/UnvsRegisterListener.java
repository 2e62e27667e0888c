// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): result of UnvsManager.register.
package cn.ucloud.unvs.sdk.listener;

public interface UnvsRegisterListener {

    void onRegisted(boolean success, Exception e);
}
