/*
 * Plain public fields with no checks. cpVip is an int, whereas GarmeVikDataHelper.submitRoleInfo
 * takes vip as text.
 */
package garmevik.jedigames.platform;

/**
 * The game's role, passed to GarmeVikPlatform.submitRoleInfo. cpUserLevel is numeric text.
 */
public class GarmeVikRoleInfo {
    public String cpServerId;
    public String cpUid;
    public String cpUserLevel;
    public int cpVip;
    public String cpUserName;
}
