/*
 * Builds and posts a bid request for one placement and hands the response body to a callback.
 * postBidRequest gathers app, publisher, placement, geo and privacy values from Moloco and
 * MolocoPrivacy into a BidRequestParams, then launches a main-dispatcher coroutine that calls
 * fetchBidRequest and passes its result to bid. fetchBidRequest picks an endpoint, builds a JSON
 * POST with ktor and returns the body only on HTTP 200; it returns null on any other status, a
 * missing endpoint or any exception. A shared map of jobs keyed by format and placement lets only
 * one request per key run at a time.
 */
package com.moloco.sdk.adapter

import android.app.Activity
import android.net.Uri

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.xenoss.sdkdevkit.android.core.HttpClient
import com.moloco.sdk.xenoss.sdkdevkit.android.core.requestTimeoutMillis

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BidRequest {
  internal val TAG = BidRequest::class.java.simpleName
  private val scope = CoroutineScope(Dispatchers.Main)
  private val bidRequestJobs = mutableMapOf<String, Job>()
  private val privacySettings = MolocoPrivacy.privacySettings

  /**
   * Post bid request
   *
   * @param activity a reference to the parent activity
   * @param adFormatType ad type information, Interstitial/Rewarded/Banner
   * @param placementId ad unit ID in String
   * @param userId user ID in String
   * @param displayManagerName display manager name sent with the bid request
   * @param displayManagerVersion display manager version sent with the bid request
   * @param bid callback function where the bid response string, or null if failure, up on receiving response.
   */
  fun postBidRequest(
    activity: Activity,
    adFormatType: AdFormatType,
    placementId: String,
    userId: String?,
    displayManagerName: String,
    displayManagerVersion: String,
    bid: (bidResponseJsonString: String?) -> Unit,
  ) {
    // Because the key combines format and placement, the same placement ID used under two formats
    // can have two requests in flight at once.
    val jobKey = "${adFormatType.toLowercase()}-$placementId"
    val currentRunningJob: Job? = bidRequestJobs[jobKey]

    // A finished or cancelled job is no longer active, so a new request goes ahead; while a job is
    // active, this call returns without ever invoking bid.
    if (currentRunningJob?.isActive == true) {
      MolocoLogger.info(TAG, "Ignoring job for placementId $placementId as it is already running")
      return
    }
    // Missing SDK values become empty strings rather than stopping the request.
    val appId = Moloco.appId ?: ""
    val publisherId = Moloco.publisherId ?: ""
    val platformId = Moloco.platformId ?: ""
    val adUnitId = Moloco.getAdUnitName(placementId) ?: ""
    // BANNER and MREC both map to AdType.Banner and differ only in size: 320x50 dp versus 300x250
    // dp.
    val adType = when(adFormatType) {
      AdFormatType.BANNER -> AdType.Banner(wDp = 320, hDp = 50)
      AdFormatType.MREC -> AdType.Banner(wDp = 300, hDp = 250)
      AdFormatType.INTERSTITIAL -> AdType.Interstitial
      AdFormatType.REWARDED -> AdType.Rewarded
    }
    val bidFloor = Moloco.getBidFloor(placementId)?.toDouble()
    val country_iso_3166_1_alpha_3 = Moloco.country_iso_3166_1_alpha_3
    val region_iso_3166_2 = Moloco.region_iso_3166_2

    // adUnitId receives the placement ID, and adUnitName receives the looked-up name held in the
    // local variable adUnitId.
    val bidRequestParams = BidRequestParams(
      activity = activity,
      appId = appId,
      publisherId = publisherId,
      platformId = platformId,
      adUnitId = placementId,
      adUnitName = adUnitId,
      adType = adType,
      adBidFloor = bidFloor,
      country_iso_3166_1_alpha_3 = country_iso_3166_1_alpha_3,
      region_iso_3166_2 = region_iso_3166_2,
      userId = userId,
      privacySettings = privacySettings,
      displayManagerName = displayManagerName,
      displayManagerVersion = displayManagerVersion,
    )

    val newJob = scope.launch {
      // Only the exact placement ID moloco_test_placement turns on test mode, which uses a fixed
      // endpoint and a sample body.
      val bidResponseJsonString = fetchBidRequest(
        "1.2.2",
        adFormatType,
        bidRequestParams,
        5000L,
        placementId == "moloco_test_placement",
      )
      // Cancelling marks the job inactive before the callback runs, so a new postBidRequest for
      // the same key is accepted even while bid executes. bid still runs because no suspension
      // point follows.
      cancel()
      bid(bidResponseJsonString)
    }

    // This replaces any inactive job stored under the key, so each key only ever holds its latest
    // job.
    bidRequestJobs[jobKey] = newJob
  }

  /**
   * Private function to fetch bid request
   *
   * @param sdkVersion SDK version sent in the user agent header
   * @param adFormatType ad type information, Interstitial/Rewarded/Banner
   * @param bidRequestParams params used to build the bid request
   * @param timeoutMillis request timeout in milliseconds
   * @param isTestMode default to be false
   */
  private suspend fun fetchBidRequest(
    sdkVersion: String,
    adFormatType: AdFormatType,
    bidRequestParams: BidRequestParams,
    timeoutMillis: Long,
    isTestMode: Boolean = false,
  ): String? {
    val adType = adFormatType.toLowercase()
    val adUnitId = bidRequestParams.adUnitId

    MolocoLogger.info(
      TAG, "User settings " +
        "$adType $adUnitId: " +
        "isUserConsent: ${privacySettings.isUserConsent}, " +
        "isAgeRestrictedUser: ${privacySettings.isAgeRestrictedUser}, " +
        "isDoNotSell: ${privacySettings.isDoNotSell}, " +
        "userId: ${bidRequestParams.userId}"
    )

    try {
      // Test mode ignores the endpoint from initialization, so it does not depend on
      // Moloco.bidRequestEndpoint being set.
      val endpointUrl = if (isTestMode) {
        "https://bidfnt-us.adsmoloco.com/aequus"
      } else {
        // Get endpoint from Moloco initialization data.
        Moloco.bidRequestEndpoint ?: run {
          MolocoLogger.info(TAG, "Bid request endpoint is unavailable: make sure Moloco SDK is initialized.")
          // This null still reaches the callback in postBidRequest, where it reads as a failed
          // bid.
          return null
        }
      }

      // The endpoint keeps its own path and gains appId as a query parameter; an empty appId is
      // still appended.
      val uri = Uri.parse(endpointUrl).buildUpon()
        .appendQueryParameter("appId", bidRequestParams.appId)
        .build()
        .toString()

      val ktorClient = HttpClient()

      val bidRequestPostBody = HttpRequestBuilder().apply {
        url(uri)
        requestTimeoutMillis(timeoutMillis)
        contentType(ContentType.Application.Json)
        headers {
          append("X-Moloco-User-Agent", "MolocoSDK/${sdkVersion}")
        }

        if (isTestMode) {
          MolocoLogger.warn(
            TAG, "Using test placement ID $adUnitId for $adFormatType Bid Requests",
            true
          )
          setBody(BidSampleRequests.testPlacementIdRequestBody(this, adFormatType))
        } else {
          // Only bid request generation moves to the IO dispatcher; the rest of the coroutine
          // stays on the main dispatcher, which is where bid is later invoked.
          val bidRequest = withContext(Dispatchers.IO) {
            generateBidRequest(bidRequestParams).toString().also {
              MolocoLogger.info(TAG, "Bid request for $adFormatType: \n$it")
            }
          }
          setBody(bidRequest)
        }

        method = HttpMethod.Post
      }

      // The body is read and logged before the status is checked, so bodies of non-200 responses
      // also appear in the logs.
      val httpResponse: HttpResponse =
        HttpStatement(bidRequestPostBody, ktorClient).execute()
      val bidResponse = httpResponse.bodyAsText()
      MolocoLogger.info(TAG, "Bid response body for $adFormatType: \n$bidResponse")

      return if (httpResponse.status == HttpStatusCode.OK) {
        bidResponse
      } else {
        MolocoLogger.info(TAG, "Fetch bid request for $adFormatType status code is: ${httpResponse.status}")
        null
      }
    }
    catch (e: Exception) {
      // Any exception here, including a failure to build the request or a timeout from
      // requestTimeoutMillis, is logged and turned into a null result.
      MolocoLogger.error(TAG, "Fetch bid request", e)
      return null
    }
  }
}
