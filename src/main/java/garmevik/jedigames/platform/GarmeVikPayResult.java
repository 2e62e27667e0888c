/*
 * Copies the two entries out of the map once. A key absent from the map leaves its getter
 * returning null, and any other entries are dropped.
 */
package garmevik.jedigames.platform;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2 ("resultStatus", "result").
 */
public class GarmeVikPayResult {
    private String resultStatus;
    private String result;

    public GarmeVikPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
