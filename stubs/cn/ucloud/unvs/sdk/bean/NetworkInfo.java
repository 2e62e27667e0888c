// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): the operator of the SIM card.
package cn.ucloud.unvs.sdk.bean;

public class NetworkInfo {

    public enum OperatorType {
        CMCC, CUCC, CTCC, UNKNOWN
    }

    private final OperatorType operatorType;

    public NetworkInfo(OperatorType operatorType) {
        this.operatorType = operatorType;
    }

    public OperatorType getOperatorType() {
        return operatorType;
    }
}
