// Stand-in for the ad SDK (com.kwad): a model type that the registry com.kwad.sdk.core.b.kwai.dt
// names; type only.
package com.kwad.sdk.core.response.model;

import com.kwad.sdk.core.response.kwai.a_2;

public class AdInfo implements a_2 {
    public static class AdAggregateInfo implements a_2 {
    }

    public static class AdBaseInfo implements a_2 {
    }

    public static class AdConversionInfo implements a_2 {
    }

    public static class AdFeedInfo implements a_2 {
    }

    public static class AdInsertScreenInfo implements a_2 {
    }

    public static class AdMaterialInfo implements a_2 {
        public static class MaterialFeature implements a_2 {
        }
    }

    public static class AdPreloadInfo implements a_2 {
    }

    public static class AdRewardInfo implements a_2 {
    }

    public static class AdSplashInfo implements a_2 {
    }

    public static class AdStyleConfInfo implements a_2 {
    }

    public static class AdTrackInfo implements a_2 {
    }

    public static class AdvertiserInfo implements a_2 {
    }

    public static class ComplianceInfo implements a_2 {
    }

    public static class DownloadSafeInfo implements a_2 {
    }

    public static class FullScreenVideoInfo implements a_2 {
    }

    public static class H5Config implements a_2 {
    }

    public static class MaterialSize implements a_2 {
    }

    public static class PlayableStyleInfo implements a_2 {
    }

    public static class SmallAppJumpInfo implements a_2 {
    }

    public static class UnDownloadConf implements a_2 {
    }

    public static class UnDownloadRegionConf implements a_2 {
    }
}
