// Stand-in for the ad SDK (com.kwad): the type of the JSON holders that the registry
// com.kwad.sdk.core.b.kwai.dt hands out; type only.
package com.kwad.sdk.core;

public interface d_2 {
}
