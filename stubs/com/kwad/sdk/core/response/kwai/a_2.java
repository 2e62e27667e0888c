// Stand-in for the ad SDK (com.kwad): the base type of the ad models that the registry
// com.kwad.sdk.core.b.kwai.dt keys by class; type only.
package com.kwad.sdk.core.response.kwai;

public interface a_2 {
}
