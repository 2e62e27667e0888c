// Stand-in for the ad SDK (com.kwad): the JSON holder that the registry dt puts for
// PhotoInfo.VideoInfo; type only.
package com.kwad.sdk.core.b.kwai;

import com.kwad.sdk.core.d_2;

public class hd implements d_2 {
}
