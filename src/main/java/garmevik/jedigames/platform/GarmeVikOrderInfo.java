/*
 * Copies three fields out of the reply JSON when constructed. A missing key gives "" for the texts
 * and 0 for can_switch, since the opt getters never throw.
 */
package garmevik.jedigames.platform;

import org.json.JSONObject;

/**
 * The "data" of a create-order reply.
 */
public class GarmeVikOrderInfo {
    private String tradeNo;
    private int canSwitch;
    private String switchPayUrl;

    public GarmeVikOrderInfo(JSONObject data) {
        tradeNo = data.optString("trade_no");
        canSwitch = data.optInt("can_switch");
        switchPayUrl = data.optString("switch_pay_url");
    }
}
