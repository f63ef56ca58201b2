/*
 * Builds an OpenRTB-style bid request as a JSONObject for one ad impression. It assembles root id,
 * app, device, imp, tmax, user and regs sections from BidRequestParams and a set of replaceable
 * service objects. The whole body runs on Dispatchers.Main through withContext, so every service
 * call happens on the main thread while the caller suspends. Private extension functions turn
 * connection type, device form factor and nullable privacy flags into the integers or JSON null
 * the request uses. Top-level JSONArray values supply fixed lists for every request.
 */
package com.moloco.sdk.adapter

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ConnectionStatusService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ConnectionType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ScreenService

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Services are default parameters so a caller or test can pass substitutes. The ScreenService
 * default is built from params.activity. Each nested object is built first and then put into its
 * parent.
 */
internal suspend fun generateBidRequest(
    params: BidRequestParams,
    screenService: ScreenService = ScreenService(params.activity),
    appInfoService: AppInfoService = AppInfoService(),
    deviceInfoService: DeviceInfoService = DeviceInfoService(),
    connectionStatusService: ConnectionStatusService = ConnectionStatusService(),
    adPrivacyService: AdPrivacyService = AdvertisingId(),
    locationService: LocationService = LocationService(),
    userAgentService: UserAgentService = UserAgentService(),
): JSONObject = withContext(Dispatchers.Main) {
    // region root bid request
    val bidRequest = JSONObject().apply {
        // A random UUID per call gives every request a distinct id.
        put("id", UUID.randomUUID().toString())
    }
    // endregion

    // region app
    val appInfo = appInfoService()
    val app = JSONObject().apply {
        put("bundle", appInfo.packageName)
        put("ver", appInfo.version)
    }
    // region publisher
    val publisher = JSONObject().apply {
        put("id", params.publisherId)
    }
    // region publisher ext
    val publisherExt = JSONObject().apply {
        put("platform_id", params.platformId)
    }
    publisher.put("ext", publisherExt)
    // endregion
    app.put("publisher", publisher)
    // endregion
    bidRequest.put("app", app)
    // endregion

    // region device info. Read first stage
    val deviceInfo = deviceInfoService()
    val adPrivacyStatus = adPrivacyService()
    // One limit-ad-tracking flag drives both dnt and lmt below, so the two fields always match.
    val dntValue = if (adPrivacyStatus.isLimitAdTrackingEnabled) 1 else 0
    val screenData = screenService()
    // endregion

    // region device
    val device = JSONObject().apply {
        put("carrier", deviceInfo.mobileCarrier)
        // A null connection info, or a type outside the mapped ones, yields 0 through
        // toOrtbConnectionType.
        put("connectiontype", connectionStatusService.currentConnectionInfo()?.type.toOrtbConnectionType())
        put("devicetype", deviceInfo.toOrtbDeviceType())
        put("dnt", dntValue)
        put("lmt", dntValue)
        put("ifa", adPrivacyStatus.id)
    }
    // region geo
    val geo = JSONObject()
    // Region and country are added only when present, and the geo object is attached even when it
    // ends up empty.
    if (params.region != null) {
        geo.put("region", params.region)
    }
    if (params.country != null) {
        geo.put("country", params.country)
        geo.put("type", 2)
    }
    // When a location is available, type 1 overwrites the 2 set for a country and the coordinates
    // are added. Accuracy is truncated to an Int, so 12.7 becomes 12.
    locationService()?.let {
        geo.put("type", 1)
        geo.put("accuracy", it.accuracy.toInt())
        geo.put("lat", it.lat)
        geo.put("lon", it.lon)
    }
    device.put("geo", geo)
    // endregion

    device.put("h", screenData.heightPx)
    device.put("w", screenData.widthPx)
    device.put("pxratio", screenData.pxRatio)
    device.put("ppi", screenData.dpi)
    device.put("make", deviceInfo.manufacturer)
    device.put("model", deviceInfo.model)
    device.put("hwv", deviceInfo.hwVersion)
    device.put("os", deviceInfo.os)
    device.put("osv", deviceInfo.osVersion)
    device.put("ua", userAgentService())
    device.put("language", deviceInfo.language)
    device.put("js", 1)

    bidRequest.put("device", device)
    // endregion

    // region imp
    // region imp/1
    val imp = JSONObject().apply {
        put("id", "1")
        put("secure", 1)
        put("displaymanager", params.displayManagerName)
        put("displaymanagerver", params.displayManagerVersion)
        put("tagid", params.adUnitId)
        // Floor and currency are written together only when a floor is given, with the value
        // narrowed to Float.
        params.bidFloor?.let {
            put("bidfloor", it.toFloat())
            put("bidfloorcur", "USD")
        }
        // region imp/1/ext
        val impExt = JSONObject().apply {
            // reward is 1 only for AdType.Rewarded, so every other type gets 0, including
            // interstitial.
            put("reward", if (params.adType is AdType.Rewarded) 1 else 0)
            put("adunitname", params.adUnitName)
        }
        put("ext", impExt)
        // endregion
    }
    // Check ad type
    var adW = 0
    var adH = 0
    // Banners use their declared dp size with instl 0 and pos 0. Every other ad type takes the
    // screen size in dp with instl 1 and pos 7. For example, a 320x50 banner gives w 320 and h 50,
    // while an interstitial on a 411x891 dp screen gives 411 and 891.
    val (isInstl, pos) = when (params.adType) {
        // Banner / MREC
        is AdType.Banner -> {
            adW = params.adType.wDp
            adH = params.adType.hDp
            0 to 0 // NOTE: pos 0 anywhere, 7 full screen banner ad (interstitial, full-screen)
        }
        // Interstitial / Rewarded
        else -> {
            adW = screenData.widthDp
            adH = screenData.heightDp
            1 to 7 // NOTE: pos 0 anywhere, 7 full screen banner ad (interstitial, full-screen)
        }
    }
    imp.put("instl", isInstl)

    // The same JSONArray instances are placed in both the banner and the video objects, and in
    // every request. Mutating them would change all of these at once.
    // region imp/1/banner
    val banner = JSONObject().apply {
        put("id", "1")
        put("btype", ExcludedOrtbBannerTypes)
        put("api", SupportedOrtbAPIs)
        put("mimes", SupportedMimeTypes)
        // format holds one size entry equal to the w and h set beside it.
        val bannerFormat = JSONArray().apply {
            put(JSONObject().apply {
                put("w", adW)
                put("h", adH)
            })
        }
        put("format", bannerFormat)
        put("w", adW)
        put("h", adH)
        put("pos", pos)
    }
    imp.put("banner", banner)
    // endregion

    // region imp/1/video
    // Video is only offered for full-screen (non-banner) ads
    if (isInstl == 1) {
        val vid = JSONObject().apply {
            put("api", SupportedOrtbAPIs)
            put("companiontype", SupportedCompanionTypes)
            put("mimes", SupportedMimeTypes)
            put("protocols", SupportedOrtbProtocols)
            put("placement", 5)
            put("linearity", 1)
            put("w", adW)
            put("h", adH)
            put("pos", pos)
        }
        imp.put("video", vid)
    }
    // endregion

    imp.put("exp", 14400)
    // endregion

    val impArray = JSONArray().apply {
        put(imp)
    }
    bidRequest.put("imp", impArray)
    // endregion

    // region tmax
    bidRequest.put("tmax", 1000)
    // endregion

    // region user
    val user = JSONObject().apply {
        // A missing userId is written as JSONObject.NULL, so the id key is present with an
        // explicit null. A plain null in JSONObject.put would remove the key instead.
        put("id", params.userId ?: JSONObject.NULL)
    }
    bidRequest.put("user", user)
    // endregion

    // region regs
    val regs = JSONObject().apply {
        // Nullable privacy flags become 1, 0 or JSON null through toOrtbRegsValue, so an unknown
        // answer stays distinct from false.
        put("coppa", params.privacySettings.isAgeRestrictedUser.toOrtbRegsValue())
    }
    // region regs/ext
    val ext = JSONObject().apply {
        put("gdpr", params.privacySettings.isUserConsent.toOrtbRegsValue())
        put("ccpa", params.privacySettings.isDoNotSell.toOrtbRegsValue())
        put("us_privacy", params.privacySettings.usPrivacy)
    }
    regs.put("ext", ext)
    // endregion
    bidRequest.put("regs", regs)
    // endregion

    // return bidRequest
    bidRequest
}

@Suppress("MagicNumber")
private fun ConnectionType?.toOrtbConnectionType(): Int = when (this) {
    ConnectionType.Ethernet -> 1
    ConnectionType.WIFI -> 2
    ConnectionType.MobileUnknown -> 3
    ConnectionType.Mobile2g -> 4
    ConnectionType.Mobile3g -> 5
    ConnectionType.Mobile4g -> 6
    else -> 0
}

/**
 * Only isTablet is read, so any device not flagged as a tablet is reported as a phone.
 */
private fun DeviceInfo.toOrtbDeviceType(): Int {
    return if (isTablet) {
        5 // Tablet
    } else {
        1 // Mobile/Phone
    }
}

@Suppress("MagicNumber")
private fun Boolean?.toOrtbRegsValue(): Any = when (this) {
    null -> JSONObject.NULL
    true -> 1
    false -> 0
}

private val SupportedOrtbAPIs = JSONArray().apply {
    put(3)
    put(5)
    put(6)
    put(7)
}

private val ExcludedOrtbBannerTypes = JSONArray().apply {
    put(1)
    put(4)
}

private val SupportedMimeTypes = JSONArray().apply {
    put("video/mp4")
    put("video/3gpp")
    put("video/3gpp2")
    put("video/x-m4v")
    put("video/quicktime")
}

private val SupportedCompanionTypes = JSONArray().apply {
    put(1)
    put(2)
}

private val SupportedOrtbProtocols = JSONArray().apply {
    put(2)
    put(3)
    put(4)
    put(5)
    put(6)
    put(7)
}
