/*
 * Receives each outcome as a result code string plus its JSON data.
 */
package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

public interface CabbageSDKCallback {
    void onResult(String code, JSONObject data);
}
