/*
 * Builds a static table from model classes to handler instances when the class is first
 * initialized, and exposes it through getHolder and vs. The static block makes one put per class
 * key, each with a new instance, and then calls registerHolder, which calls vr() on thirteen other
 * classes in a fixed order. Whatever those calls do runs after every put. Lookups match the exact
 * Class object, so a subclass or a nested class does not find an entry made for its outer or
 * parent class.
 */
package com.kwad.sdk.core.b.kwai;

import com.ksad.annotation.invoker.ForInvoker;
import com.kwad.sdk.commercial.model.HybridLoadMsg;
import com.kwad.sdk.commercial.model.SDKInitMsg;
import com.kwad.sdk.commercial.model.WebCloseStatus;
import com.kwad.sdk.commercial.model.WebViewCommercialMsg;
import com.kwad.sdk.commercial.model.WebViewLoadMsg;
import com.kwad.sdk.core.d_2;
import com.kwad.sdk.core.imageloader.ImageLoaderInfo;
import com.kwad.sdk.core.request.model.StatusInfo;
import com.kwad.sdk.core.response.model.ABParams;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdMatrixInfo;
import com.kwad.sdk.core.response.model.AdProductInfo;
import com.kwad.sdk.core.response.model.AdStyleInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.core.response.model.CouponInfo;
import com.kwad.sdk.core.response.model.HttpDnsInfo;
import com.kwad.sdk.core.response.model.PageInfo;
import com.kwad.sdk.core.response.model.PhotoInfo;
import com.kwad.sdk.core.response.model.TemplateConfig;
import com.kwad.sdk.core.response.model.VideoPlayerStatus;
import com.kwad.sdk.core.scene.URLPackage;
import com.kwad.sdk.internal.api.SceneImpl;

import java.util.HashMap;
import java.util.Map;

public final class dt {
	
	/**
	 * Keys are Class objects whose types extend com.kwad.sdk.core.response.kwai.a_2. If a key were
	 * put twice, HashMap would keep the later value. The map is public, mutable and not
	 * synchronized, and all callers share this one instance.
	 */
	public static Map<Class<? extends com.kwad.sdk.core.response.kwai.a_2>, d_2>
		ado = new HashMap<>();

	static {
		// Each value is created once here, so every lookup of a class returns the same instance.
		ado.put(AdInfo.AdvertiserInfo.class,
			new ae());
		ado.put(HybridLoadMsg.class,
			new de());
		ado.put(com.kwad.sdk.core.request.model.b.class,
			new bu());
		ado.put(AdStyleInfo.PlayEndInfo.AdWebCardInfo.class,
			new ad());
		ado.put(AdInfo.AdSplashInfo.class,
			new y());
		ado.put(AdStyleInfo.PlayDetailInfo.PatchEcInfo.class,
			new et());
		ado.put(AdStyleInfo.ExtraDisplayInfo.class,
			new ci());
		ado.put(AdMatrixInfo.FeedInfo.class,
			new cl());
		ado.put(AdInfo.PlayableStyleInfo.class,
			new fc());
		ado.put(AdStyleInfo.AdBrowseInfo.class,
			new i());
		ado.put(AdStyleInfo.PlayDetailInfo.DetailCommonInfo.class,
			new br());
		ado.put(AdInfo.AdMaterialInfo.MaterialFeature.class,
			new eb());
		ado.put(AdStyleInfo.PlayDetailInfo.DetailWebCardInfo.class,
			new bt());
		ado.put(AdStyleInfo.PlayDetailInfo.DrawAdInfo.class,
			new ca());
		ado.put(AdInfo.ComplianceInfo.class,
			new bd());
		ado.put(AdMatrixInfo.SplashEndCardTKInfo.class,
			new gc());
		ado.put(com.kwad.sdk.utils.a.a_2.class,
			new dw());
		ado.put(StatusInfo.SplashAdInfo.class,
			new gb());
		ado.put(AdStyleInfo.PlayDetailInfo.DetailTopToolBarInfo.class,
			new bs());
		ado.put(AdInfo.AdTrackInfo.class,
			new ac());
		ado.put(HttpDnsInfo.IpInfo.class,
			new dp());
		ado.put(AdInfo.AdStyleConfInfo.class,
			new z());
		ado.put(AdStyleInfo.PlayDetailInfo.WidgetAdInfo.class,
			new hm());
		ado.put(PhotoInfo.class,
			new eu());
		ado.put(AdProductInfo.SpikeInfo.class,
			new fz());
		ado.put(WebViewCommercialMsg.class,
			new hk());
		ado.put(AdMatrixInfo.FullScreenInfo.class,
			new ct());
		ado.put(AdMatrixInfo.AggregationCardInfo.class,
			new af());
		ado.put(AdMatrixInfo.RewardVideoTaskInfo.class,
			new fm());
		ado.put(com.kwad.sdk.core.network.j.class,
			new ei());
		ado.put(WebViewLoadMsg.class,
			new hl());
		ado.put(AdInfo.AdRewardInfo.class,
			new x());
		ado.put(AdInfo.AdAggregateInfo.class,
			new f());
		ado.put(AdMatrixInfo.AdInteractionInfo.class,
			new r());
		ado.put(AdInfo.SmallAppJumpInfo.class,
			new fy());
		ado.put(com.kwad.sdk.core.network.k.class,
			new ej());
		ado.put(AdMatrixInfo.FullPageActionBarInfo.class,
			new cs());
		ado.put(AdInfo.FullScreenVideoInfo.class,
			new cu());
		ado.put(AdMatrixInfo.SplashInfo.class,
			new ge());
		ado.put(AdInfo.AdMaterialInfo.class,
			new t());
		ado.put(AdStyleInfo.PlayDetailInfo.class,
			new ew());
		ado.put(SDKInitMsg.class,
			new fr());
		ado.put(com.kwad.sdk.e.kwai.a_2.class,
			new en());
		ado.put(AdInfo.AdConversionInfo.class,
			new j());
		ado.put(StatusInfo.SplashStyleControl.class,
			new gl());
		ado.put(com.kwad.sdk.internal.api.b.class,
			new gd());
		ado.put(AdInfo.UnDownloadRegionConf.class,
			new gz());
		ado.put(AdMatrixInfo.MerchantLiveReservationInfo.class,
			new ef());
		ado.put(CouponInfo.class,
			new bn());
		ado.put(StatusInfo.class,
			new gn());
		ado.put(AdMatrixInfo.InterstitialCardInfo.class,
			new dm());
		ado.put(AdInfo.AdInsertScreenInfo.class,
			new q());
		// AdInfo and each of its nested classes, such as AdInfo.AdBaseInfo, are separate keys with
		// separate instances.
		ado.put(AdInfo.class,
			new p());
		ado.put(AdMatrixInfo.ShakeInfo.class,
			new ft());
		ado.put(com.kwad.sdk.core.request.model.f.class,
			new gq());
		ado.put(AdInfo.AdPreloadInfo.class,
			new v());
		ado.put(AdMatrixInfo.RewardVideoInteractInfo.class,
			new fl());
		ado.put(AdStyleInfo.PlayEndInfo.class,
			new ey());
		ado.put(AdMatrixInfo.TemplateData.class,
			new gu());
		ado.put(AdMatrixInfo.BottomBannerInfo.class,
			new at());
		ado.put(AdMatrixInfo.EndCardInfo.class,
			new cc_2());
		ado.put(AdMatrixInfo.RewardWebTaskCloseInfo.class,
			new fn());
		ado.put(AdInfo.AdBaseInfo.class,
			new g());
		ado.put(AdMatrixInfo.MatrixTag.class,
			new ed());
		ado.put(AdInfo.DownloadSafeInfo.class,
			new bx());
		ado.put(AdMatrixInfo.BaseMatrixTemplate.class,
			new ap());
		ado.put(AdMatrixInfo.RotateDegreeInfo.class,
			new fp());
		ado.put(AdStyleInfo.PlayDetailInfo.PatchAdInfo.class,
			new es());
		ado.put(AdStyleInfo.PlayDetailInfo.ActionBarInfo.class,
			new b());
		ado.put(AdMatrixInfo.MatrixTemplate.class,
			new ee());
		ado.put(AdProductInfo.class,
			new w());
		ado.put(PhotoInfo.VideoInfo.class,
			new hd());
		ado.put(ABParams.class,
			new a_2());
		ado.put(VideoPlayerStatus.class,
			new hf());
		ado.put(AdMatrixInfo.AdDataV2.class,
			new l());
		ado.put(AdTemplate.class,
			new ab());
		ado.put(AdMatrixInfo.MerchantLiveReservationInfo.LiveReservationPlayEndInfo.class,
			new dx());
		ado.put(WebCloseStatus.class,
			new hj());
		ado.put(AdStyleInfo.PlayEndInfo.EndTopToolBarInfo.class,
			new cd());
		ado.put(PhotoInfo.BaseInfo.class,
			new ao());
		ado.put(AdInfo.MaterialSize.class,
			new ec());
		ado.put(URLPackage.class,
			new gx());
		ado.put(SceneImpl.class,
			new fs());
		ado.put(com.kwad.sdk.core.report.l.class,
			new ce());
		ado.put(AdMatrixInfo.StyleInfo.class,
			new go());
		ado.put(HttpDnsInfo.class,
			new dd());
		ado.put(TemplateConfig.class,
			new gs());
		ado.put(AdInfo.UnDownloadConf.class,
			new gy());
		ado.put(AdMatrixInfo.Styles.class,
			new gp());
		ado.put(AdStyleInfo.class,
			new aa());
		ado.put(AdMatrixInfo.class,
			new u());
		ado.put(AdMatrixInfo.CycleAggregateInfo.class,
			new bp());
		ado.put(AdStyleInfo.ExposeTagInfo.class,
			new cg());
		ado.put(com.kwad.sdk.internal.api.a_2.class,
			new s());
		ado.put(AdMatrixInfo.RotateInfo.class,
			new fq());
		ado.put(AdMatrixInfo.ActionBarInfoNew.class,
			new c());
		ado.put(AdMatrixInfo.SplashSlideInfo.class,
			new gk());
		ado.put(AdMatrixInfo.DownloadTexts.class,
			new bz());
		ado.put(ImageLoaderInfo.class,
			new dg());
		ado.put(AdMatrixInfo.SplashActionBarInfo.class,
			new ga());
		ado.put(AdStyleInfo.FeedAdInfo.class,
			new ck());
		ado.put(AdInfo.H5Config.class,
			new cy());
		ado.put(AdInfo.AdFeedInfo.class,
			new m());
		ado.put(PageInfo.class,
			new eq());
		ado.put(com.kwad.sdk.e.kwai.b.class,
			new eo());

		// Called last, so anything registerHolder does happens after the map has been filled
		// above.
		registerHolder();
	}

	/**
	 * Returns null for any class that has no entry, including a subclass of a registered class.
	 * For example, getHolder(AdInfo.class) returns the instance put in the static block.
	 */
	public static d_2 getHolder(Class<? extends com.kwad.sdk.core.response.kwai.a_2> clazz) {
		return ado.get(clazz);
	}

	/**
	 * Calls the static vr methods on be through cr in a fixed order. It is private and its only
	 * call in this class is at the end of the static block.
	 */
	@ForInvoker(methodId = "registerHolder")
	private static void registerHolder() {
		be.vr();
		bf.vr();
		bg.vr();
		bh.vr();
		bi.vr();
		bj.vr();
		bk.vr();
		bl.vr();
		cn_2.vr();
		co.vr();
		cp.vr();
		cq.vr();
		cr.vr();
	}

	/**
	 * Returns the live map rather than a copy, so changes made by a caller are seen by getHolder.
	 */
	public static Map<Class<? extends com.kwad.sdk.core.response.kwai.a_2>, d_2> vs() {
		return ado;
	}
	
}
