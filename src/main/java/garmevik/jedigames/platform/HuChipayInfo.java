/*
 * Filled field by field in CabbageSDK.pay, where game_trade_no holds the Cabbage server's order
 * number, not the number the game sent in.
 */
package garmevik.jedigames.platform;

/**
 * The game's order, passed to GarmeVikPlatform.doPay.
 */
public class HuChipayInfo {
    public String user_id;
    public String goods_id;
    public String goods_name;
    public float amount;
    public String game_trade_no;
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public int role_level;
}
