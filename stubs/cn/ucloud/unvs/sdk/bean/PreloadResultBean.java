// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): result of a preload, with the
// masked phone number the auth page would show.
package cn.ucloud.unvs.sdk.bean;

public class PreloadResultBean {

    private final String resultCode;
    private final String securityPhone;

    public PreloadResultBean(String resultCode, String securityPhone) {
        this.resultCode = resultCode;
        this.securityPhone = securityPhone;
    }

    public String getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "PreloadResultBean{resultCode=" + resultCode + ", securityPhone=" + securityPhone + "}";
    }
}
