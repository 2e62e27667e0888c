// Stand-in for the ad SDK (com.kwad): a model type that the registry com.kwad.sdk.core.b.kwai.dt
// names; type only.
package com.kwad.sdk.core.response.model;

import com.kwad.sdk.core.response.kwai.a_2;

public class AdStyleInfo implements a_2 {
    public static class AdBrowseInfo implements a_2 {
    }

    public static class ExposeTagInfo implements a_2 {
    }

    public static class ExtraDisplayInfo implements a_2 {
    }

    public static class FeedAdInfo implements a_2 {
    }

    public static class PlayDetailInfo implements a_2 {
        public static class ActionBarInfo implements a_2 {
        }

        public static class DetailCommonInfo implements a_2 {
        }

        public static class DetailTopToolBarInfo implements a_2 {
        }

        public static class DetailWebCardInfo implements a_2 {
        }

        public static class DrawAdInfo implements a_2 {
        }

        public static class PatchAdInfo implements a_2 {
        }

        public static class PatchEcInfo implements a_2 {
        }

        public static class WidgetAdInfo implements a_2 {
        }
    }

    public static class PlayEndInfo implements a_2 {
        public static class AdWebCardInfo implements a_2 {
        }

        public static class EndTopToolBarInfo implements a_2 {
        }
    }
}
