// Stand-in for the ad SDK (com.kwad): a model type that the registry com.kwad.sdk.core.b.kwai.dt
// names; type only.
package com.kwad.sdk.core.request.model;

import com.kwad.sdk.core.response.kwai.a_2;

public class f implements a_2 {
}
