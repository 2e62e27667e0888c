// Stand-in for the ad SDK (com.kwad): the JSON holder that the registry dt puts for
// AdMatrixInfo.FullScreenInfo; type only.
package com.kwad.sdk.core.b.kwai;

import com.kwad.sdk.core.d_2;

public class ct implements d_2 {
}
