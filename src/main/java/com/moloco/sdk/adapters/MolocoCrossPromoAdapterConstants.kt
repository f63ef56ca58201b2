package com.moloco.sdk.adapters

/**
 * Private, so visible only within this file's facade class.
 */
private const val TAG = "MolocoCrossPromoAdapter"
private const val DISPLAY_MANAGER = "MOLOCO_SDK_DIRECT_AD"
