// Stand-in for the Moloco SDK's loadAd extension: turns the bid token and floor into the bid
// response that AdLoad.load takes. Without a token there is no bid.
package com.moloco.sdk.adapter

import android.content.Context
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAdError
import org.json.JSONObject

fun AdLoad.loadAd(
    context: Context,
    adFormatType: AdFormatType,
    adUnitId: String,
    adGroupId: String?,
    adMarkup: String,
    impressionDepthFormat: String,
    listener: AdLoad.Listener,
    mediationType: MediationType,
    bidToken: String,
    bidFloor: Double,
) {
    if (bidToken.isBlank()) {
        listener.onAdLoadFailed(
            MolocoAdError("Moloco", adUnitId, MolocoAdError.ErrorType.AD_LOAD_FAILED, "No bid token"),
        )
        return
    }
    val bidResponse = JSONObject()
        .put("ad_unit_id", adUnitId)
        .put("format", adFormatType.name)
        .put("markup", adMarkup)
        .put("price", bidFloor)
    load(bidResponse.toString(), listener)
}
