// Stand-in for the Moloco SDK's ad types and listeners. An ad loads from the bid response that
// loadAd builds (filled at its price, as revenue per thousand impressions) and shows once.
package com.moloco.sdk.publisher

import android.content.Context
import android.widget.FrameLayout
import org.json.JSONObject
import java.util.UUID

enum class AdFormatType { BANNER, MREC, INTERSTITIAL, REWARDED }

data class MolocoAd(val networkName: String, val revenue: Float?, val creativeId: String?)

data class MolocoAdError(
    val molocoLoggerTag: String,
    val placementId: String,
    val errorType: ErrorType,
    val description: String,
) {
    /**
     * Holds only three of the Moloco SDK's error types.
     */
    enum class ErrorType(val errorCode: Int, val description: String) {
        AD_LOAD_FAILED(1000, "Ad load failed"),
        AD_LOAD_FAILED_SDK_NOT_INIT(1001, "Moloco SDK is not initialized"),
        AD_SHOW_ERROR_NOT_LOADED(2000, "Ad is not loaded"),
    }

    enum class AdCreateError(val description: String) {
        SDK_INIT_WAS_NOT_COMPLETED_SUCCESSFULLY("Moloco SDK initialization was not completed successfully"),
    }
}

interface AdLoad {
    fun load(bidResponseJson: String, listener: Listener?)

    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)
        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}

interface AdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)
    fun onAdShowFailed(molocoAdError: MolocoAdError)
    fun onAdHidden(molocoAd: MolocoAd)
    fun onAdClicked(molocoAd: MolocoAd)
}

interface BannerAdShowListener : AdShowListener

interface InterstitialAdShowListener : AdShowListener

interface RewardedInterstitialAdShowListener : AdShowListener {
    fun onUserRewarded(molocoAd: MolocoAd)
    fun onRewardedVideoStarted(molocoAd: MolocoAd)
    fun onRewardedVideoCompleted(molocoAd: MolocoAd)
}

interface MolocoAdapterBannerListener : BannerAdShowListener {
    fun onAdLoaded(ad: MolocoAd, view: Banner)
    fun onAdLoadFailed(error: MolocoAdError)
}

interface InterstitialAd : AdLoad {
    fun show(listener: InterstitialAdShowListener?)
    fun destroy()
}

interface RewardedInterstitialAd : AdLoad {
    fun show(listener: RewardedInterstitialAdShowListener?)
    fun destroy()
}

/** Answers a load on the main thread from the bid response; returns the ad when it filled. */
private fun answerLoad(adUnitId: String, bidResponseJson: String, listener: AdLoad.Listener?): MolocoAd? {
    val price = JSONObject(bidResponseJson).optDouble("price", Double.NaN)
    if (adUnitId.isBlank() || price.isNaN()) {
        val error = MolocoAdError("Moloco", adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "No fill for \"$adUnitId\"")
        Moloco.post { listener?.onAdLoadFailed(error) }
        return null
    }
    val ad = MolocoAd("Moloco", price.toFloat(), UUID.randomUUID().toString())
    Moloco.post { listener?.onAdLoadSuccess(ad) }
    return ad
}

/** A banner view of a fixed size in dp. */
class Banner internal constructor(context: Context, private val adUnitId: String, widthDp: Int, heightDp: Int) :
    FrameLayout(context), AdLoad {
    /**
     * No code here calls this listener, while Moloco's banner reports its show through it once
     * displayed.
     */
    var adShowListener: BannerAdShowListener? = null
    private var ad: MolocoAd? = null

    init {
        val density = context.resources.displayMetrics.density
        minimumWidth = (widthDp * density).toInt()
        minimumHeight = (heightDp * density).toInt()
    }

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        ad = answerLoad(adUnitId, bidResponseJson, listener)
    }

    fun destroy() {
        ad = null
        adShowListener = null
    }
}

internal class FullscreenAd(private val adUnitId: String) : InterstitialAd, RewardedInterstitialAd {
    private var ad: MolocoAd? = null

    override fun load(bidResponseJson: String, listener: AdLoad.Listener?) {
        ad = answerLoad(adUnitId, bidResponseJson, listener)
    }

    /** Takes the loaded ad for one show, or reports that none is loaded. */
    private fun takeForShow(listener: AdShowListener?): MolocoAd? {
        val shown = ad
        ad = null
        if (shown == null) {
            val error = MolocoAdError("Moloco", adUnitId, MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED, "Ad is not loaded")
            Moloco.post { listener?.onAdShowFailed(error) }
        }
        return shown
    }

    override fun show(listener: InterstitialAdShowListener?) {
        val shown = takeForShow(listener) ?: return
        // Reports show and hide together, while Moloco's SDK sends onAdHidden only once the user
        // closes the ad.
        Moloco.post {
            listener?.onAdShowSuccess(shown)
            listener?.onAdHidden(shown)
        }
    }

    override fun show(listener: RewardedInterstitialAdShowListener?) {
        val shown = takeForShow(listener) ?: return
        // Runs the whole rewarded sequence at once, where Moloco's SDK spreads these callbacks
        // over playback and the user's close.
        Moloco.post {
            listener?.onAdShowSuccess(shown)
            listener?.onRewardedVideoStarted(shown)
            listener?.onRewardedVideoCompleted(shown)
            listener?.onUserRewarded(shown)
            listener?.onAdHidden(shown)
        }
    }

    override fun destroy() {
        ad = null
    }
}
