// Stand-in for the Moloco SDK's loadAd extension: turns the floor into the bid
// response that AdLoad.load takes.
package com.moloco.sdk.adapter

import android.content.Context
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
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
    val bidResponse = JSONObject().put("price", bidFloor)
    load(bidResponse.toString(), listener)
}
