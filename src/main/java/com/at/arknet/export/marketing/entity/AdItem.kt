/*
 * Holds one ad record read through a Moshi-generated adapter and sorts its media into video or
 * image. The twelve leading fields have no defaults, so they must be present when decoding; the
 * rest fall back to empty, zero or null.
 */
package com.at.arknet.export.marketing.entity

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdItem(
    val adId: String,
    val adType: String,
    val placement: String,
    val name: String,
    val contentType: String,
    val assetUrl: String,
    val jumpUrl: String,
    val browseDurationSec: Int,
    val popupMode: String,
    val rewardMode: String,
    val rewardId: String,
    val groupId: String,
    val icon: String = "",
    val title: String = "",
    val description: String = "",
    val dailyRewardLimit: Int = 0,
    val reward: AdRewardSummary? = null,
    val remainingRewardCount: Int? = null,
    val weight: Int = 0,
) {
    /**
     * This is recomputed from mediaKind on every read.
     */
    val isVideo: Boolean
        get() = mediaKind == "video"

    // Uses the declared content type first, then falls back to the asset URL's file extension.
    val mediaKind: String
        get() {
            // The content type is trimmed and lowercased, so " Video/MP4 " becomes "video/mp4" and
            // counts as video.
            val normalizedType = contentType.trim().lowercase()
            if (normalizedType == "video" || normalizedType.startsWith("video/")) return "video"
            if (normalizedType == "image" || normalizedType.startsWith("image/")) return "image"

            val url = assetUrl
                .substringBefore("?")
                .substringBefore("#")
                .lowercase()
            // Any other extension, including an empty URL, yields "image".
            return if (
                url.endsWith(".mp4") ||
                url.endsWith(".webm") ||
                url.endsWith(".mov") ||
                url.endsWith(".m3u8") ||
                url.endsWith(".mkv")
            ) {
                "video"
            } else {
                "image"
            }
        }

    companion object {
        /**
         * This is a blank instance with zero browse duration, and its mediaKind is "image".
         */
        val EMPTY = AdItem(
            adId = "",
            adType = "",
            placement = "",
            name = "",
            contentType = "",
            assetUrl = "",
            jumpUrl = "",
            browseDurationSec = 0,
            popupMode = "",
            rewardMode = "",
            rewardId = "",
            groupId = "",
        )
    }
}
