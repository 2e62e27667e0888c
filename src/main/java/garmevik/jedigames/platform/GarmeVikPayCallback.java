/*
 * A single method, so the game can pass a lambda.
 */
package garmevik.jedigames.platform;

/**
 * Pay result handed to the game.
 */
public interface GarmeVikPayCallback {
    void callback(int code, String msg);
}
