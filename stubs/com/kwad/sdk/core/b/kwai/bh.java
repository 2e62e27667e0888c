// Stand-in for the ad SDK (com.kwad): a holder group that dt.registerHolder calls; it adds
// no holders here.
package com.kwad.sdk.core.b.kwai;

public class bh {

    public static void vr() {
    }
}
