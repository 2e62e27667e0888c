// Stand-in for the ad SDK (com.kwad): a model type that the registry com.kwad.sdk.core.b.kwai.dt
// names; type only.
package com.kwad.sdk.core.response.model;

import com.kwad.sdk.core.response.kwai.a_2;

public class AdMatrixInfo implements a_2 {
    public static class ActionBarInfoNew implements a_2 {
    }

    public static class AdDataV2 implements a_2 {
    }

    public static class AdInteractionInfo implements a_2 {
    }

    public static class AggregationCardInfo implements a_2 {
    }

    public static class BaseMatrixTemplate implements a_2 {
    }

    public static class BottomBannerInfo implements a_2 {
    }

    public static class CycleAggregateInfo implements a_2 {
    }

    public static class DownloadTexts implements a_2 {
    }

    public static class EndCardInfo implements a_2 {
    }

    public static class FeedInfo implements a_2 {
    }

    public static class FullPageActionBarInfo implements a_2 {
    }

    public static class FullScreenInfo implements a_2 {
    }

    public static class InterstitialCardInfo implements a_2 {
    }

    public static class MatrixTag implements a_2 {
    }

    public static class MatrixTemplate implements a_2 {
    }

    public static class MerchantLiveReservationInfo implements a_2 {
        public static class LiveReservationPlayEndInfo implements a_2 {
        }
    }

    public static class RewardVideoInteractInfo implements a_2 {
    }

    public static class RewardVideoTaskInfo implements a_2 {
    }

    public static class RewardWebTaskCloseInfo implements a_2 {
    }

    public static class RotateDegreeInfo implements a_2 {
    }

    public static class RotateInfo implements a_2 {
    }

    public static class ShakeInfo implements a_2 {
    }

    public static class SplashActionBarInfo implements a_2 {
    }

    public static class SplashEndCardTKInfo implements a_2 {
    }

    public static class SplashInfo implements a_2 {
    }

    public static class SplashSlideInfo implements a_2 {
    }

    public static class StyleInfo implements a_2 {
    }

    public static class Styles implements a_2 {
    }

    public static class TemplateData implements a_2 {
    }
}
