// Stand-in for the MSA device-id SDK (com.bun.miitmdid.core.MdidSdkHelper): this device offers no
// advertising ids, so the listener hears "not supported" with a supplier whose ids are empty.
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    // Result code of InitSdk: the device does not support the ids.
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /**
     * The real SDK asks the device's id provider; this ignores context and reports no support on
     * every device.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (isLogOn) {
            Log.d("MdidSdkHelper", "InitSdk: ids are not supported on this device");
        }
        listener.OnSupport(false, new IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
