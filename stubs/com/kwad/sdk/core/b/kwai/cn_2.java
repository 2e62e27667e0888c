// Stand-in for the ad SDK (com.kwad): a holder group that dt.registerHolder calls; it adds
// no holders here.
package com.kwad.sdk.core.b.kwai;

public class cn_2 {

    public static void vr() {
    }
}
