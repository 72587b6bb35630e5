/*
 * Declares the marketing contract: setup with a Context, calls that show home marketing,
 * connection ads, popups, reward ads and announcements for a bx0 host, result callbacks keyed by
 * ad id and action, event reporting, and suspend fetches that return AdItem values.
 */
package com.at.arknet.export.marketing

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.at.arknet.export.marketing.entity.AdItem
import unnamed.bx0
import unnamed.cz0
import unnamed.ez0
import unnamed.h51

interface IMarketingService : IProvider {
    companion object {
        @JvmStatic
        val marketingService: IMarketingService
            get() = h51.a()
    }

    override fun init(context: Context)
    fun onUserLoggedIn(host: bx0)
    fun showHomeMarketing(host: bx0)
    fun showConnectionAd(host: bx0, onFinished: cz0)
    fun preloadConnectionAd()
    fun cancelConnectionAd(host: bx0)
    fun showAdPopup(host: bx0)
    fun showRewardAd(host: bx0, onReward: ez0)
    fun showAnnouncements(host: bx0)
    /**
     * Only adId and eventType are required; the ad and the progress percentage default to null.
     */
    fun reportAdEvent(adId: String, eventType: String, ad: AdItem? = null, progressPercent: Int? = null)
    fun onConnectionAdResult(adId: String, action: String, host: bx0)
    fun onAdPopupResult(adId: String, action: String, host: bx0)
    fun onAdRewardResult(adId: String, action: String, host: bx0)
    suspend fun fetchAdsList(adType: String, placement: String? = null): List<AdItem>
    suspend fun fetchAds(adType: String, placement: String? = null): AdItem
    suspend fun fetchAdsOrThrow(adType: String, placement: String? = null): AdItem
}
