/*
 * Immutable holder for one saved login: the account, its password and the last login time. The
 * constructor sets all three once and checks none of them, so any may be null.
 */
package garmevik.jedigames.platform;

/**
 * One saved account of the login dropdown.
 */
public class AccountInfo {
    private String account;
    private String pwd;
    private String lastLoginTime;

    public AccountInfo(String account, String pwd, String lastLoginTime) {
        this.account = account;
        this.pwd = pwd;
        this.lastLoginTime = lastLoginTime;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }
}
