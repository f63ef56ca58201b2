// Stand-in for the Moloco SDK's MolocoInitParams.
package com.moloco.sdk.publisher.init

import android.content.Context
import com.moloco.sdk.publisher.MediationInfo

class MolocoInitParams(
    val context: Context,
    val appKey: String,
    val mediationInfo: MediationInfo,
)
