/*
 * A single call carries every login field as text, except the integer code and isReg.
 */
package garmevik.jedigames.platform;

/**
 * Login result handed to the game.
 */
public interface GarmeVikCallback {
    void callback(int code, String userId, String token, String nickName, String headUrl, String time, String sign, String isIdcard, int isReg);
}
