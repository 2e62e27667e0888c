/*
 * Packs platform events into an action code, a text payload and a number, and hands them to
 * GarmeVikPlatform.reportAction. Both methods only log and forward, keeping no state. The
 * singleton is created lazily without locking; an extra instance from a race would behave the
 * same, because it has no fields.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports platform data through the action callback of GarmeVikPlatform (reportAction).
 */
public class GarmeVikDataHelper {

    /**
     * Platform login succeeded; third value is the time in ms, as for the other actions.
     */
    static final int ACTION_LOGIN_SUCCESS = 7117;
    /**
     * The game submitted its role; the role data goes as JSON text, the third value is the level.
     */
    static final int ACTION_SUBMIT_ROLE = 7118;

    private static GarmeVikDataHelper sInstance;

    public static GarmeVikDataHelper getsInstance() {
        if (sInstance == null) {
            sInstance = new GarmeVikDataHelper();
        }
        return sInstance;
    }

    public void submitRoleInfo(String userId, String serverId, String roleId, int level, String vip, String roleName) {
        JSONObject role = new JSONObject();
        try {
            role.put("user_id", userId);
            role.put("server_id", serverId);
            role.put("role_id", roleId);
            role.put("role_level", level);
            role.put("vip", vip);
            role.put("role_name", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GarmeVikPlatformLogger.doLogger("submitRoleInfo =" + role);
        GarmeVikPlatform.getInstance().reportAction(ACTION_SUBMIT_ROLE, role.toString(), level);
    }

    /**
     * userId is only logged; the report itself carries a fixed text and the current time.
     */
    public void PlatformLoginSuccess(String userId) {
        GarmeVikPlatformLogger.doLogger("PlatformLoginSuccess userId =" + userId);
        GarmeVikPlatform.getInstance().reportAction(ACTION_LOGIN_SUCCESS, "login_success", GarmeVikUtil.getTimeStamp());
    }
}
