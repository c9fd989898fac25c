// Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad.
package com.lorrolin.chelseanews247

import android.app.Activity
import android.widget.RelativeLayout

class AdsTool {
    var destroyed = false

    interface BlockAdsInterstitial {
        fun goiLai(hienThi: Boolean)
    }

    /** A native ad never loads, so the callback is not called and the ad view stays hidden. */
    fun taiQcGoc(activity: Activity, view: RelativeLayout, unitId: String, block: BlockAdsInterstitial) {}

    fun loadAdsInterstitial(activity: Activity, unitId: String) {}

    fun loadAdsBanner(activity: Activity, view: RelativeLayout, unitId: String) {}

    fun changeViewAdsNative(view: RelativeLayout) {}

    /** No interstitial is shown: the action behind it goes on at once. */
    fun showAdsInterstitial(block: BlockAdsInterstitial) {
        block.goiLai(false)
    }

    companion object {
        var firstFull = false
        var showBanner = false
        var randomFull = 0
        var showFull = false
        var showGoc = false
        var soLanMoApp = 0
        var countFull = 0
        var countGoc = 0
    }
}
