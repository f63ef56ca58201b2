// Stand-in for the Moloco SDK's Moloco entry point: initialize succeeds for a non-blank app key.
// Until it has, the create calls fail with the SDK-not-initialized error; until it has been
// called at all, no bid token is given.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.moloco.sdk.publisher.init.MolocoInitParams

enum class Initialization { SUCCESS, FAILURE }

data class MediationInfo(val name: String)

data class MolocoInitStatus(val initialization: Initialization, val description: String)

interface MolocoInitializationListener {
    fun onMolocoInitializationStatus(initStatus: MolocoInitStatus)
}

object Moloco {
    @Volatile
    private var appKey: String? = null

    @Volatile
    private var appContext: Context? = null

    internal fun post(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun initialize(initParams: MolocoInitParams, listener: MolocoInitializationListener?) {
        appKey = initParams.appKey
        val status = if (initParams.appKey.isBlank()) {
            MolocoInitStatus(Initialization.FAILURE, "App key is blank")
        } else {
            appContext = initParams.context.applicationContext
            MolocoInitStatus(Initialization.SUCCESS, "Initialized")
        }
        post { listener?.onMolocoInitializationStatus(status) }
    }

    fun getBidToken(mediationInfo: MediationInfo, context: Context, callback: (String, MolocoAdError.ErrorType?) -> Unit) {
        if (appKey == null) {
            post { callback("", MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT) }
            return
        }
        val source = "${context.packageName}:${mediationInfo.name}:${System.currentTimeMillis()}"
        val token = Base64.encodeToString(source.toByteArray(), Base64.NO_WRAP)
        post { callback(token, null) }
    }

    fun createBanner(mediationInfo: MediationInfo, adUnitId: String, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, adUnitId, 320, 50) }

    fun createBannerTablet(mediationInfo: MediationInfo, adUnitId: String, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, adUnitId, 728, 90) }

    fun createMREC(mediationInfo: MediationInfo, adUnitId: String, callback: (Banner?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { Banner(it, adUnitId, 300, 250) }

    fun createInterstitial(mediationInfo: MediationInfo, adUnitId: String, callback: (InterstitialAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { FullscreenAd(adUnitId) }

    fun createRewardedInterstitial(mediationInfo: MediationInfo, adUnitId: String, callback: (RewardedInterstitialAd?, MolocoAdError.AdCreateError?) -> Unit) =
        create(callback) { FullscreenAd(adUnitId) }

    private fun <T> create(callback: (T?, MolocoAdError.AdCreateError?) -> Unit, make: (Context) -> T) {
        val context = appContext
        post {
            if (context == null) {
                callback(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED_SUCCESSFULLY)
            } else {
                callback(make(context), null)
            }
        }
    }
}
