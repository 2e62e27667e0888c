// Stand-in for the ad SDK (com.kwad): a model type that the registry com.kwad.sdk.core.b.kwai.dt
// names; type only.
package com.kwad.sdk.utils.a;

public class a_2 implements com.kwad.sdk.core.response.kwai.a_2 {
}
