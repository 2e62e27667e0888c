/*
 * A plain data holder with no logic. Every value except dataType is a string, so numbers and times
 * are stored in whatever text form the caller sets. Nothing checks that the fields match dataType.
 * Setters store the given reference as is, and getters return it, without trimming or validation.
 * Fields never set stay null, and dataType stays 0.
 */
package jedi.cabbagesdk.module.model;

/**
 * Event-report data sent by CabbageClientParams.pushEventData. dataType: 1 role created, 2 role login,
 * 3 level change, 4 yuanbao change, 5 role logout.
 */
public class CabbageSDKACHV {
    private String user_id;
    private String roleId;
    private String roleName;
    private String serverID;
    /**
     * Level and vip are text, not numbers, so "10" and "010" stay distinct values.
     */
    private String level;
    private String vip;
    private String serverName;
    /**
     * Text like the other amounts; nothing here parses it.
     */
    private String yuanbao;
    /**
     * Defaults to 0, which is none of the five listed types, until setDataType is called.
     */
    private int dataType;
    private String roleCTime;
    private String loginTime;
    /**
     * The old and new levels are separate strings; nothing compares them or derives one from the
     * other.
     */
    private String levelOld;
    private String levelNew;
    private String roleLevelMTime;
    private String yuanbaoTime;
    /**
     * Text like yuanbao; no arithmetic links the old value, the change and the current amount.
     */
    private String yuanbaoOld;
    private String yuanbaoChange;
    private String yuanbaoType;
    private String yuanbaoChangeMsg;
    private String logoutTime;

    public String getUser_id() {
        return user_id;
    }

    /**
     * Stores the value as given, null included; the other setters behave the same way.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getYuanbao() {
        return yuanbao;
    }

    public void setYuanbao(String yuanbao) {
        this.yuanbao = yuanbao;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Any int is accepted, so values outside 1 to 5 are stored unchanged.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getLevelOld() {
        return levelOld;
    }

    public void setLevelOld(String levelOld) {
        this.levelOld = levelOld;
    }

    public String getLevelNew() {
        return levelNew;
    }

    public void setLevelNew(String levelNew) {
        this.levelNew = levelNew;
    }

    public String getRoleLevelMTime() {
        return roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getYuanbaoTime() {
        return yuanbaoTime;
    }

    public void setYuanbaoTime(String yuanbaoTime) {
        this.yuanbaoTime = yuanbaoTime;
    }

    public String getYuanbaoOld() {
        return yuanbaoOld;
    }

    public void setYuanbaoOld(String yuanbaoOld) {
        this.yuanbaoOld = yuanbaoOld;
    }

    public String getYuanbaoChange() {
        return yuanbaoChange;
    }

    public void setYuanbaoChange(String yuanbaoChange) {
        this.yuanbaoChange = yuanbaoChange;
    }

    public String getYuanbaoType() {
        return yuanbaoType;
    }

    public void setYuanbaoType(String yuanbaoType) {
        this.yuanbaoType = yuanbaoType;
    }

    public String getYuanbaoChangeMsg() {
        return yuanbaoChangeMsg;
    }

    public void setYuanbaoChangeMsg(String yuanbaoChangeMsg) {
        this.yuanbaoChangeMsg = yuanbaoChangeMsg;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }
}
