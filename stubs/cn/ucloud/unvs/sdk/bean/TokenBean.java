// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): the one-key login token.
package cn.ucloud.unvs.sdk.bean;

public class TokenBean {

    private final String token;

    public TokenBean(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // The token itself stays out of the logs.
        return "TokenBean{token=" + (token == null ? "null" : token.length() + " chars") + "}";
    }
}
