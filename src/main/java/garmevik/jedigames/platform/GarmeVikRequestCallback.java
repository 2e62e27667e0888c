/*
 * onSuccess may throw JSONException, so an implementation can parse the body without catching the
 * exception itself.
 */
package garmevik.jedigames.platform;

import org.json.JSONException;

/**
 * Result of a GarmeVikHttpRequest: the raw JSON body, or the error text.
 */
public interface GarmeVikRequestCallback {
    void onSuccess(String response) throws JSONException;

    void onError(String error);
}
