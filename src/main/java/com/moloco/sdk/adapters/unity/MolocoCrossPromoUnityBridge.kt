/*
 * Exposes static, JVM-callable entry points that Unity uses to initialize the cross-promo adapter
 * and to load, show, query and destroy banner, interstitial and rewarded ads. Each call delegates
 * to one lazily created MolocoCrossPromoAdapter and wraps the caller's listener, so forwarded
 * callbacks are posted to a single background HandlerThread instead of running on the adapter's
 * callback thread. Banner placement goes through UnityBannerManager, which reads the Activity
 * stored by initialize, so initialize has to run before any banner work.
 */
package com.moloco.sdk.adapters.unity

import android.app.Activity
import android.os.Handler
import android.os.HandlerThread
import com.moloco.sdk.adapters.MolocoAdRequestParams
import com.moloco.sdk.adapters.MolocoAdapterInitializationListener
import com.moloco.sdk.adapters.MolocoBannerAdRequestParams
import com.moloco.sdk.adapters.MolocoCrossPromoAdapter
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

/**
 * A bridge class to use Moloco's Cross Promotion ads from Unity.
 * Listener callbacks are delivered on a dedicated background thread.
 */
object MolocoCrossPromoUnityBridge {
    /**
     * Set only by initialize; since it is lateinit, reading it earlier, including through
     * bannerManager's activityProvider, throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    /**
     * Built on first use, so every later call, destroy included, reaches the same adapter
     * instance.
     */
    private val crossPromoAdapter: MolocoCrossPromoAdapter by lazy {
        MolocoCrossPromoAdapter()
    }

    /**
     * Created with the object, but the lambda reads activity each time it runs, so it sees
     * whichever Activity the latest initialize stored.
     */
    private val bannerManager: UnityBannerManager = UnityBannerManager(activityProvider = { activity })

    /**
     * The thread is started inside the lazy block, so it only exists once handler is first used;
     * being a single thread, posted callbacks run in the order they were posted.
     */
    private val handlerThread: HandlerThread by lazy {
        HandlerThread("MolocoUnity").apply { start() }
    }
    /**
     * Bound to handlerThread's looper; each wrapper below posts through it, so Unity listeners run
     * there rather than on the adapter's callback thread.
     */
    private val handler: Handler by lazy {
        Handler(handlerThread.looper)
    }

    /** Initialize the Moloco Cross Promo SDK. it must be done before loading an ad via other methods. */
    @JvmStatic
    fun initialize(
        activity: Activity,
        appKey: String,
        originListener: MolocoAdapterInitializationListener
    ) {
        // Set before any banner work so activityProvider finds an Activity; a second call replaces it.
        this.activity = activity
        // Wraps the caller's listener so the status arrives on handlerThread; the first post here
        // also starts that thread.
        val listener = MolocoAdapterInitializationListener { status ->
            handler.post { originListener.onAdapterInitializationStatus(status) }
        }
        crossPromoAdapter.initialize(activity, appKey, listener)
        // Runs as soon as the adapter's initialize call returns, not after the status callback
        // arrives.
        bannerManager.initialize()
    }

    /** Load and Show a Banner ad at the yPosition. */
    @JvmStatic
    fun loadAndShowBannerAd(
        params: MolocoBannerAdRequestParams,
        yPosition: Int,
        originListener: MolocoAdapterBannerListener
    ) {
        val listener = object : MolocoAdapterBannerListener {
            // Hands the view to bannerManager on the adapter's callback thread before Unity is
            // notified, so Unity's onAdLoaded always follows the placement call.
            override fun onAdLoaded(ad: MolocoAd, view: Banner) {
                bannerManager.loadAndShowBannerAd(view, yPosition)
                handler.post { originListener.onAdLoaded(ad, view) }
            }

            override fun onAdLoadFailed(error: MolocoAdError) {
                handler.post { originListener.onAdLoadFailed(error) }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                handler.post { originListener.onAdClicked(molocoAd) }
            }

            // Not Used
            override fun onAdHidden(molocoAd: MolocoAd) {}

            // Show failure and success are dropped too, so for banners Unity only hears load
            // success, load failure and clicks.
            override fun onAdShowFailed(molocoAdError: MolocoAdError) {}

            override fun onAdShowSuccess(molocoAd: MolocoAd) {}
        }
        crossPromoAdapter.loadBannerAd(
            params = params,
            listener = listener
        )
    }

    /** Show a Banner ad at the yPosition. */
    @JvmStatic
    fun showBannerAd(yPosition: Int) {
        // Called directly on the caller's thread; unlike listener callbacks it is not posted to
        // handler.
        bannerManager.showBannerAd(yPosition)
    }

    /** Hide a Banner ad. */
    @JvmStatic
    fun hideBannerAd() {
        bannerManager.hideBannerAd()
    }

    /** Load an Interstitial ad. */
    @JvmStatic
    fun loadInterstitialAd(params: MolocoAdRequestParams, originListener: AdLoad.Listener) {
        // Both load results are re-posted to handlerThread, so the adapter's callback returns
        // right after queuing them.
        val listener = object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                handler.post { originListener.onAdLoadSuccess(molocoAd) }
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                handler.post { originListener.onAdLoadFailed(molocoAdError) }
            }
        }
        crossPromoAdapter.loadInterstitialAd(
            params = params,
            listener = listener
        )
    }

    /** Whether an Interstitial ad is loaded. */
    @JvmStatic
    fun isInterstitialAdLoaded(): Boolean {
        // Answered synchronously on the caller's thread, unlike the callbacks.
        return crossPromoAdapter.isInterstitialAdLoaded()
    }

    /** Show an Interstitial ad. */
    @JvmStatic
    fun showInterstitialAd(originListener: InterstitialAdShowListener) {
        // All four show events are forwarded, each posted to handlerThread.
        val listener = object : InterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                handler.post { originListener.onAdShowSuccess(molocoAd) }
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                handler.post { originListener.onAdShowFailed(molocoAdError) }
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                handler.post { originListener.onAdHidden(molocoAd) }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                handler.post { originListener.onAdClicked(molocoAd) }
            }
        }
        crossPromoAdapter.showInterstitialAd(listener = listener)
    }

    /** Load a Rewarded ad. */
    @JvmStatic
    fun loadRewardedAd(params: MolocoAdRequestParams, originListener: AdLoad.Listener) {
        val listener = object : AdLoad.Listener {
            override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                handler.post { originListener.onAdLoadSuccess(molocoAd) }
            }

            override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
                handler.post { originListener.onAdLoadFailed(molocoAdError) }
            }
        }
        crossPromoAdapter.loadRewardedAd(
            params = params,
            listener = listener
        )
    }

    /** Whether a Rewarded ad is loaded. */
    @JvmStatic
    fun isRewardedAdLoaded(): Boolean {
        return crossPromoAdapter.isRewardedAdLoaded()
    }

    /** Show a Rewarded ad. */
    @JvmStatic
    fun showRewardedAd(originListener: RewardedInterstitialAdShowListener) {
        // Only the five non-deprecated events reach Unity; started and completed are swallowed
        // below.
        val listener = object : RewardedInterstitialAdShowListener {
            override fun onAdShowSuccess(molocoAd: MolocoAd) {
                handler.post { originListener.onAdShowSuccess(molocoAd) }
            }

            override fun onAdShowFailed(molocoAdError: MolocoAdError) {
                handler.post { originListener.onAdShowFailed(molocoAdError) }
            }

            override fun onAdHidden(molocoAd: MolocoAd) {
                handler.post { originListener.onAdHidden(molocoAd) }
            }

            override fun onAdClicked(molocoAd: MolocoAd) {
                handler.post { originListener.onAdClicked(molocoAd) }
            }

            override fun onUserRewarded(molocoAd: MolocoAd) {
                handler.post { originListener.onUserRewarded(molocoAd) }
            }

            // Left empty, so Unity never hears video start or completion from this bridge.
            @Deprecated("No other implementation is available.")
            override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
            }

            @Deprecated("No other implementation is available.")
            override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
            }
        }
        crossPromoAdapter.showRewardedAd(listener = listener)
    }

    /** Enable or disable the logs from Moloco SDK. */
    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        // Global logger switch that touches neither the adapter nor activity, so it can be called
        // before initialize.
        MolocoLogger.setLogEnabled(enabled)
    }

    /** To destroy all ad artifacts. */
    @JvmStatic
    fun destroy() {
        // Only the adapter is told to destroy; bannerManager and handlerThread are not called
        // here, and calling this first would create the adapter through lazy.
        crossPromoAdapter.destroy()
    }
}
