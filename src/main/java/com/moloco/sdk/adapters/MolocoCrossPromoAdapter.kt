/*
 * Connects publisher calls to the Moloco SDK for cross-promo ads. initialize() checks
 * connectivity, claims a one-time adapter flag and records the SDK's reported init status. Each
 * load needs that status to be SUCCESS and claims a per-format loading flag. It then fetches a bid
 * token, creates the format's ad object and loads it with the direct-ad markup constant. Shows
 * wrap the publisher listener, track a show-in-progress flag, and destroy and clear the ad on
 * hide. Every publisher callback is posted through mainScope on Dispatchers.Main, and destroy()
 * releases ads, resets flags and cancels queued callbacks.
 */
package com.moloco.sdk.adapters

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.moloco.sdk.adapter.loadAd
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.MolocoInitializationListener
import com.moloco.sdk.publisher.RewardedInterstitialAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.publisher.init.MolocoInitParams
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * MolocoCrossPromoAdapter for Moloco Cross Promo SDK
 */
class MolocoCrossPromoAdapter {

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     * destroy() cancels only children, so the scope can still launch after destroy.
     */
    private val scopeJob = SupervisorJob()
    /**
     * Every publisher callback is launched here, so listeners run on the main thread whichever
     * thread the SDK called back on. It is internal so other classes in the module can post
     * through it.
     */
    internal val mainScope = CoroutineScope(scopeJob + Dispatchers.Main)

    /**
     * This is set only by initialize(). The network check and the bid-token fetch read it; a load
     * reaches them only once the SDK has reported SUCCESS, so never before initialize().
     */
    private lateinit var context: Context
    /**
     * Stays null until the SDK init callback fires. Loads compare it with Initialization.SUCCESS,
     * so both null and any non-success status reject a load.
     */
    internal var sdkInitStatus: Initialization? = null

    // Interstitial Ad state management
    internal var interstitialAd: InterstitialAd? = null
    /**
     * Claimed with getAndSet(true), so only one interstitial load can be in flight at a time.
     * Every failure path in this class resets it. The load outcome is handed to
     * InterstitialAdLoadListener together with this adapter.
     */
    internal val interstitialAdLoadingInProgress = AtomicBoolean(false)
    /**
     * Set when a show starts and cleared on show failure or hide. While it is true,
     * loadInterstitialAd refuses to start a new load.
     */
    private val interstitialAdShowInProgress = AtomicBoolean(false)

    // Rewarded Ad state management
    internal var rewardedAd: RewardedInterstitialAd? = null
    /**
     * Follows the same claim-and-reset rules as the interstitial flag. The load outcome is passed
     * to RewardedAdLoadListener.
     */
    internal val rewardedAdLoadingInProgress = AtomicBoolean(false)
    /**
     * While it is true, loadRewardedAd rejects new loads. It is cleared on show failure or on
     * hide.
     */
    private val rewardedAdShowInProgress = AtomicBoolean(false)

    // Banner Ad state management
    private var bannerAd: Banner? = null
    /**
     * Every outcome in this class clears it: token failure, create failure, load success and load
     * failure.
     */
    private val bannerAdLoadingInProgress = AtomicBoolean(false)

    /**
     * This one instance is shared by the bid-token request and every create call.
     */
    private val mediationInfo = MediationInfo("CrossPromo")

    /**
     * Set by the first initialize() that gets past the network check and never reset, not even by
     * destroy(). Every later call therefore reports already initialized.
     */
    private val adapterInitialized = AtomicBoolean(false)

    /**
     * Returns true only when a ConnectivityManager exists, an active network exists and its
     * capabilities include NET_CAPABILITY_INTERNET. Any missing piece yields false. It reads the
     * lateinit context, so it must run after initialize() has assigned it.
     */
    private fun isNetworkConnected(): Boolean {
        return when (val connectionManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager) {
            null -> false
            else -> {
                val activeNetwork = connectionManager.activeNetwork ?: return false
                val netCapabilities = connectionManager.getNetworkCapabilities(activeNetwork) ?: return false
                // NET_CAPABILITY_INTERNET means the network claims internet access. It does not
                // mean Android has validated that access.
                netCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
    }

    /**
     * Initialize the adapter and Moloco SDK
     */
    fun initialize(context: Context, appKey: String, listener: MolocoAdapterInitializationListener?) {
        // Assigned before the network check because isNetworkConnected reads this field.
        this.context = context
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter initializing")

        // This check runs before adapterInitialized is claimed, so an offline attempt leaves the
        // flag false and a later call can try again.
        if (!isNetworkConnected()) {
            MolocoLogger.warn("MolocoCrossPromoAdapter", "No network connectivity. Initialization aborted.")
            mainScope.launch { reportInitAborted(listener) }
            return
        }

        // Check if adapter is already initialized or in the process of initialization
        if (adapterInitialized.getAndSet(true)) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter is already initialized or initializing.")
            mainScope.launch { reportAlreadyInitialized(listener, this@MolocoCrossPromoAdapter) }
            return
        }

        Moloco.initialize(
            MolocoInitParams(
                context = context,
                appKey = appKey,
                mediationInfo = MediationInfo("CrossPromo"),
            ),
            object : MolocoInitializationListener {
                // May run on an SDK thread. The status is stored directly so loads can read it,
                // and only the listener notification is posted to main.
                override fun onMolocoInitializationStatus(initStatus: MolocoInitStatus) {
                    MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco SDK initialized with status: ${initStatus.initialization}")
                    // Any status is stored, not just SUCCESS. A failed init therefore makes every
                    // later load report not-initialized.
                    sdkInitStatus = initStatus.initialization
                    mainScope.launch { notifyMolocoInitialized(listener, initStatus) }
                }
            },
        )
    }

    /**
     * Load banner ad with the Moloco Cross Promo SDK
     */
    fun loadBannerAd(params: MolocoBannerAdRequestParams, listener: MolocoAdapterBannerListener) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter loading banner ad with params: $params")

        // Check if adapter is already initialized
        if (sdkInitStatus != Initialization.SUCCESS) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter not already initialized")
            mainScope.launch { reportBannerNotInitialized(listener, params) }
            return
        }

        // A second banner request while one is loading is rejected with a callback. The in-flight
        // request keeps its own listener.
        if (bannerAdLoadingInProgress.getAndSet(true)) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Banner ad is already loading")
            mainScope.launch { reportBannerAlreadyLoading(listener, params) }
            return
        }

        // The flow is bid token, then banner creation for the requested size, then the private
        // loadBannerAd overload. Each failing step clears the flag and reports to the listener.
        loadAdWithBidToken(
            adUnitId = params.adUnitId,
            onTokenFetchError = { adError ->
                bannerAdLoadingInProgress.set(false)
                mainScope.launch { reportBannerLoadError(listener, adError) }
            },
            onTokenFetchSuccess = { bidToken: String ->
                // Create the banner for the requested size
                createBannerBySize(params.bannerSize, mediationInfo, params.adUnitId) { banner, error ->
                    if (banner == null) {
                        MolocoLogger.error(
                            "MolocoCrossPromoAdapter",
                            "Failed to create banner ad: ${error?.description ?: "Unknown error"}",
                        )
                        // The flag is reset before the report is queued, so a listener that
                        // retries right away is not rejected as already loading.
                        bannerAdLoadingInProgress.set(false)
                        mainScope.launch { reportBannerCreateError(listener, params, error) }
                    } else {
                        // Resolves to the private overload because the argument types differ. The
                        // loading flag stays set until that load's callback.
                        loadBannerAd(banner, params, bidToken, listener)
                    }
                }
            },
        )
    }

    /**
     * Maps each MolocoBannerSize to its own SDK factory: REGULAR to createBanner, TABLET to
     * createBannerTablet, MREC to createMREC. Banner and error are forwarded unchanged.
     */
    private fun createBannerBySize(
        bannerSize: MolocoBannerSize,
        mediationInfo: MediationInfo,
        adUnitId: String,
        onResult: (Banner?, MolocoAdError.AdCreateError?) -> Unit,
    ) {
        when(bannerSize) {
            MolocoBannerSize.REGULAR -> {
                Moloco.createBanner(mediationInfo, adUnitId) { banner, error ->
                    onResult(banner, error)
                }
            }

            MolocoBannerSize.TABLET -> {
                Moloco.createBannerTablet(mediationInfo, adUnitId) { banner, error ->
                    onResult(banner, error)
                }
            }

            MolocoBannerSize.MREC -> {
                Moloco.createMREC(mediationInfo, adUnitId) { banner, error ->
                    onResult(banner, error)
                }
            }
        }
    }

    /**
     * Attaches the publisher listener as the banner's show listener, so banner show events reach
     * it directly rather than through mainScope. The result is then loaded with the matching ad
     * format.
     */
    private fun loadBannerAd(
        banner: Banner,
        params: MolocoBannerAdRequestParams,
        bidToken: String,
        listener: MolocoAdapterBannerListener,
    ) {
        banner.adShowListener = listener

        // Determine the ad format type
        val adFormatType = when (params.bannerSize) {
            // Only MREC gets its own format. REGULAR and TABLET both load as BANNER.
            MolocoBannerSize.MREC -> AdFormatType.MREC
            else -> AdFormatType.BANNER
        }

        // Load the banner ad
        loadAd(
            ad = banner,
            adUnitId = params.adUnitId,
            adFormatType = adFormatType,
            bidFloor = params.bidFloor,
            bidToken = bidToken,
            listener = object : AdLoad.Listener {
                override fun onAdLoadSuccess(molocoAd: MolocoAd) {
                    MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter banner ad loaded successfully")
                    // Kept so destroy() can release it later. It is assigned only on success, so a
                    // failed load leaves the previous reference in place.
                    bannerAd = banner
                    mainScope.launch { reportBannerLoaded(listener, molocoAd, banner) }
                    // Cleared after the report is queued but before it runs on main. A new load
                    // can therefore start before the listener hears about this one.
                    bannerAdLoadingInProgress.set(false) // Reset loading state
                }

                override fun onAdLoadFailed(error: MolocoAdError) {
                    // Log the error details
                    MolocoLogger.warn("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter banner ad load failed: ${error.description}")
                    mainScope.launch { reportBannerLoadFailed(listener, error) }
                    bannerAdLoadingInProgress.set(false) // Reset loading state
                }
            },
        )
    }

    /**
     * Load interstitial ad with the Moloco Cross Promo SDK
     */
    fun loadInterstitialAd(params: MolocoAdRequestParams, listener: AdLoad.Listener?) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter loading interstitial ad with params: $params")

        if (sdkInitStatus != Initialization.SUCCESS) {
            mainScope.launch { reportInterstitialNotInitialized(listener, params) }
            return
        }

        // A duplicate call returns without any listener callback. Only the first call's listener
        // learns the load result.
        if (interstitialAdLoadingInProgress.getAndSet(true)) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Interstitial ad is already loading")
            return
        }

        // The loading flag was already claimed above, so it must be released here. Otherwise every
        // later load would be rejected as already loading.
        if (interstitialAdShowInProgress.get()) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Interstitial ad is currently showing")
            interstitialAdLoadingInProgress.set(false)
            return
        }

        loadAdWithBidToken(
            adUnitId = params.adUnitId,
            onTokenFetchError = { adError ->
                interstitialAdLoadingInProgress.set(false)
                mainScope.launch { reportInterstitialLoadError(listener, adError) }
            },
            onTokenFetchSuccess = { bidToken ->
                // Create interstitial ad
                Moloco.createInterstitial(mediationInfo, params.adUnitId) { ad, error ->
                    if (ad == null) {
                        val errorMessage = "Failed to create interstitial ad: ${error?.description ?: "Unknown error"}"
                        MolocoLogger.error("MolocoCrossPromoAdapter", errorMessage)
                        interstitialAdLoadingInProgress.set(false)
                        mainScope.launch { reportInterstitialCreateError(listener, params, error) }
                    } else {
                        // InterstitialAdLoadListener receives the adapter, the created ad and the
                        // publisher listener, and handles the load outcome.
                        loadAd(
                            ad = ad,
                            adUnitId = params.adUnitId,
                            adFormatType = AdFormatType.INTERSTITIAL,
                            bidFloor = params.bidFloor,
                            bidToken = bidToken,
                            listener = InterstitialAdLoadListener(this, ad, listener),
                        )
                    }
                }
            },
        )
    }

    /**
     * Show loaded interstitial ad
     */
    fun showInterstitialAd(listener: InterstitialAdShowListener?) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter showing interstitial ad")

        // Uses isInterstitialAdLoaded, so a present ad is still refused while a new interstitial
        // load is in progress.
        if (!isInterstitialAdLoaded()) {
            mainScope.launch { reportInterstitialNotLoaded(listener) }
            return
        }

        // Set before show() is called, so a load attempted during the show is refused.
        interstitialAdShowInProgress.set(true)

        // Show the ad
        interstitialAd?.show(
            object : InterstitialAdShowListener {
                // Success keeps the show flag set; only failure or hide clears it.
                override fun onAdShowSuccess(molocoAd: MolocoAd) {
                    mainScope.launch { reportInterstitialShown(listener, molocoAd) }
                }

                override fun onAdShowFailed(error: MolocoAdError) {
                    interstitialAdShowInProgress.set(false)
                    mainScope.launch { reportInterstitialShowFailed(listener, error) }
                }

                // The show flag is cleared first, then the ad is destroyed and nulled.
                // isInterstitialAdLoaded then returns false until a new load stores an ad.
                override fun onAdHidden(molocoAd: MolocoAd) {
                    // Reset state and cleanup
                    interstitialAdShowInProgress.set(false)
                    interstitialAd?.destroy()
                    interstitialAd = null
                    mainScope.launch { reportInterstitialHidden(listener, molocoAd) }
                }

                override fun onAdClicked(molocoAd: MolocoAd) {
                    mainScope.launch { reportInterstitialClicked(listener, molocoAd) }
                }
            },
        )
    }

    /**
     * Check if interstitial ad is loaded and ready to show
     */
    fun isInterstitialAdLoaded(): Boolean {
        // Both conditions must hold. For example, with an ad stored and a second load in flight,
        // this returns false.
        return interstitialAd != null && !interstitialAdLoadingInProgress.get()
    }

    /**
     * Load rewarded ad with the Moloco Cross Promo SDK
     */
    fun loadRewardedAd(params: MolocoAdRequestParams, listener: AdLoad.Listener?) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter loading rewarded ad with params: $params")

        if (sdkInitStatus != Initialization.SUCCESS) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter not already initialized")
            mainScope.launch { reportRewardedNotInitialized(listener, params) }
            return
        }

        // As with interstitials, a duplicate call returns without notifying its listener.
        if (rewardedAdLoadingInProgress.getAndSet(true)) {
            MolocoLogger.warn("MolocoCrossPromoAdapter", "Rewarded ad is already loading")
            return
        }

        // Releases the just-claimed flag, so a show in progress does not block all future loads.
        if (rewardedAdShowInProgress.get()) {
            MolocoLogger.info("MolocoCrossPromoAdapter", "Rewarded ad is currently showing")
            rewardedAdLoadingInProgress.set(false)
            return
        }

        loadAdWithBidToken(
            adUnitId = params.adUnitId,
            onTokenFetchError = { adError ->
                rewardedAdLoadingInProgress.set(false)
                mainScope.launch { reportRewardedLoadError(listener, adError) }
            },
            onTokenFetchSuccess = { bidToken ->
                // Create rewarded ad
                Moloco.createRewardedInterstitial(mediationInfo, params.adUnitId) { ad, error ->
                    if (ad == null) {
                        val errorMessage = "Failed to create rewarded ad: ${error?.description ?: "Unknown error"}"
                        MolocoLogger.error("MolocoCrossPromoAdapter", errorMessage)
                        rewardedAdLoadingInProgress.set(false)
                        mainScope.launch { reportRewardedCreateError(listener, params, error) }
                    } else {
                        // Logged just before handing the created ad to loadAd with the REWARDED
                        // format.
                        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter loading rewarded ad with adUnitId: ${params.adUnitId}")
                        loadAd(
                            ad = ad,
                            adUnitId = params.adUnitId,
                            adFormatType = AdFormatType.REWARDED,
                            bidFloor = params.bidFloor,
                            bidToken = bidToken,
                            listener = RewardedAdLoadListener(this, ad, listener),
                        )
                    }
                }
            },
        )
    }

    /**
     * Show loaded rewarded ad
     */
    fun showRewardedAd(listener: RewardedInterstitialAdShowListener?) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter showing rewarded ad")

        if (!isRewardedAdLoaded()) {
            // Reached when no rewarded ad is stored or a rewarded load is in progress.
            mainScope.launch { reportRewardedNotLoaded(listener) }
            return
        }

        // Set before show() so a load attempted during playback is refused until hide or failure.
        rewardedAdShowInProgress.set(true)

        // Show the ad
        rewardedAd?.show(
            object : RewardedInterstitialAdShowListener {
                override fun onAdShowSuccess(molocoAd: MolocoAd) {
                    // Builds a RewardedShowSuccessAction and calls it through its invoke operator
                    // inside the main-thread coroutine.
                    mainScope.launch { RewardedShowSuccessAction(listener, molocoAd)() }
                }

                override fun onAdShowFailed(error: MolocoAdError) {
                    rewardedAdShowInProgress.set(false)
                    mainScope.launch { reportRewardedShowFailed(listener, error) }
                }

                override fun onAdClicked(molocoAd: MolocoAd) {
                    mainScope.launch { reportRewardedClicked(listener, molocoAd) }
                }

                // Unlike the interstitial path, this destroys and nulls the ad before clearing the
                // show flag. Both end with the ad gone and the flag false before the hide report
                // runs.
                override fun onAdHidden(molocoAd: MolocoAd) {
                    MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter rewarded ad hidden")

                    // Reset state and cleanup
                    rewardedAd?.destroy()
                    rewardedAd = null
                    rewardedAdShowInProgress.set(false)
                    mainScope.launch { reportRewardedHidden(listener, molocoAd) }
                }

                // The reward event is forwarded through RewardedUserRewardedAction on main, like
                // the other rewarded-only events below.
                override fun onUserRewarded(molocoAd: MolocoAd) {
                    mainScope.launch { RewardedUserRewardedAction(listener, molocoAd)() }
                }

                override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
                    mainScope.launch { RewardedShowStartedAction(listener, molocoAd)() }
                }

                override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
                    mainScope.launch { RewardedShowCompletedAction(listener, molocoAd)() }
                }
            },
        )
    }

    /**
     * Check if rewarded ad is loaded and ready to show
     */
    fun isRewardedAdLoaded(): Boolean {
        return rewardedAd != null && !rewardedAdLoadingInProgress.get()
    }

    /**
     * Clean up resources and destroy all ad instances
     */
    fun destroy() {
        // Destroys every ad it holds, then clears references and all loading and show flags.
        // adapterInitialized and sdkInitStatus are untouched, so loads work again without calling
        // initialize().
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter destroying all ads")
        interstitialAd?.destroy()
        rewardedAd?.destroy()
        bannerAd?.destroy()
        interstitialAd = null
        interstitialAdLoadingInProgress.set(false)
        interstitialAdShowInProgress.set(false)
        rewardedAd = null
        rewardedAdLoadingInProgress.set(false)
        rewardedAdShowInProgress.set(false)
        bannerAd = null
        bannerAdLoadingInProgress.set(false)
        // Cancels queued report coroutines, so callbacks not yet run on main may never reach their
        // listeners. The job itself stays active for later launches.
        scopeJob.cancelChildren()
    }

    /**
     * Retrieves a bid token for ad loading and executes the appropriate callback based on success or failure.
     *
     * - It attempts to fetch a bid token from the Moloco SDK
     * - If successful, it proceeds with the provided [onTokenFetchSuccess] callback
     * - If token fetching fails, it reports the error through [onTokenFetchError]
     */
    private fun loadAdWithBidToken(
        adUnitId: String,
        onTokenFetchError: ((MolocoAdError) -> Unit)? = null,
        onTokenFetchSuccess: (String) -> Unit,
    ) {
        // Uses the shared mediationInfo and the context stored by initialize(). The SDK callback
        // decides between the error path and the success path.
        Moloco.getBidToken(
            mediationInfo = mediationInfo,
            context = context,
        ) { bidToken, error ->
            // In case of an error, notify the listener
            if (error != null) {
                MolocoLogger.error("MolocoCrossPromoAdapter", "Failed to get bid token for ad: ${error.description}")
                // Wraps the SDK error with the ad unit id as placement and keeps its description.
                // If no error callback was passed, the failure is only logged; every caller in
                // this class passes one.
                onTokenFetchError?.invoke(
                    MolocoAdError(
                        molocoLoggerTag = "MolocoCrossPromoAdapter",
                        placementId = adUnitId,
                        errorType = error,
                        description = error.description,
                    ),
                )
                // Returning here keeps onTokenFetchSuccess from running after an error.
                return@getBidToken
            }

            // Reached only when error is null. The token is passed on unchanged.
            onTokenFetchSuccess(bidToken)
        }
    }

    /**
     * Loads an ad using the Moloco SDK
     */
    private fun loadAd(
        ad: AdLoad,
        adUnitId: String,
        adFormatType: AdFormatType,
        bidFloor: Double,
        bidToken: String,
        listener: AdLoad.Listener,
    ) {
        MolocoLogger.info(
            "MolocoCrossPromoAdapter",
            "Loading ad with adUnitId: $adUnitId, adFormatType: $adFormatType",
        )
        // Sends the fixed direct-ad markup constant instead of server-provided markup, with
        // adGroupId null and the mediation type always CROSS_PROMO.
        ad.loadAd(
            context = context,
            adFormatType = adFormatType,
            adUnitId = adUnitId,
            adGroupId = null,
            adMarkup = MI_DIRECT_AD_MARKUP_SCHEME,
            impressionDepthFormat = MI_DIRECT_SDK_VERSION,
            listener = listener,
            mediationType = MediationType.CROSS_PROMO,
            bidToken = bidToken,
            bidFloor = bidFloor,
        )
    }
}

/**
 * Passed as adMarkup to every load made by this adapter.
 */
const val MI_DIRECT_AD_MARKUP_SCHEME = "MOLOCO_SDK_DIRECT_AD"
/**
 * Passed as impressionDepthFormat to every load made by this adapter.
 */
const val MI_DIRECT_SDK_VERSION = "1.0"
