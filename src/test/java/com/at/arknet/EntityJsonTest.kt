/*
 * Checks how the shared moshi instance reads and writes three entity types: an ad item and the
 * media kind it derives, the communication-domain list, and the nested initialization data. Each
 * test gets an adapter from moshi and asserts on what fromJson returns. One ad JSON string is used
 * on its own and also embedded inside the initialization payload.
 */
package com.at.arknet

import com.at.arknet.api.moshi
import com.at.arknet.export.marketing.entity.AdItem
import com.at.arknet.main.entity.CommunicationDomainsData
import com.at.arknet.main.entity.InitializationData

import com.squareup.moshi.JsonDataException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class EntityJsonTest {
    /**
     * Leaves out weight and reward and sets contentType to an empty string, so the checks below
     * rely on defaults and on the asset URL alone.
     */
    private val ad = """{"adId":"a1","adType":"splash","placement":"home","name":"n","contentType":"",
        "assetUrl":"https://cdn.example/v.MP4?x=1","jumpUrl":"","browseDurationSec":5,"popupMode":"",
        "rewardMode":"","rewardId":"","groupId":"g"}"""

    @Test
    fun adItemDecodesAndSortsItsMedia() {
        val adapter = moshi.adapter(AdItem::class.java)
        val item = adapter.fromJson(ad)!!
        assertEquals(0, item.weight)
        assertNull(item.reward)
        // With contentType empty, the ".MP4?x=1" URL still counts as video, so the extension check
        // ignores case and the query string.
        assertTrue(item.isVideo)
        // A padded, mixed-case contentType still wins over a ".png" URL.
        assertEquals("video", item.copy(contentType = " Video/MP4 ", assetUrl = "a.png").mediaKind)
        assertEquals("image", item.copy(contentType = "image/png").mediaKind)
        // The URL "v.mp4.png" gives image, so only the last extension counts.
        assertEquals("image", item.copy(assetUrl = "https://cdn.example/v.mp4.png").mediaKind)
        assertEquals("image", AdItem.EMPTY.mediaKind)
        // Swapping groupId for an unknown key makes decoding throw, so groupId is required.
        assertThrows(JsonDataException::class.java) { adapter.fromJson(ad.replace("\"groupId\":\"g\"", "\"icon\":\"i\"")) }
    }

    @Test
    fun communicationDomainsGoThroughTheCommittedAdapter() {
        val adapter = moshi.adapter(CommunicationDomainsData::class.java)
        // Fails if moshi falls back to its reflective adapter.
        assertTrue(adapter.toString().contains("GeneratedJsonAdapter(CommunicationDomainsData)"))
        assertEquals(CommunicationDomainsData(listOf("a.example")), adapter.fromJson("""{"extra":[1],"domains":["a.example"]}"""))
        // rootDomains may be left out, but an explicit null is rejected.
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"rootDomains":null}""") }
        val full = CommunicationDomainsData(listOf("a.example"), listOf("example"))
        assertEquals(full, adapter.fromJson(adapter.toJson(full)))
    }

    @Test
    fun initializationDataNestsAndDefaults() {
        val adapter = moshi.adapter(InitializationData::class.java)
        val data = adapter.fromJson(
            """{"splashAd":$ad,"loginCaptcha":{"sliderCaptchaEnabled":true},"registration":{"inviteRegistrationEnabled":true}}"""
        )!!
        assertEquals("a1", data.splashAd?.adId)
        assertTrue(data.loginCaptcha!!.sliderCaptchaEnabled)
        assertTrue(data.registration!!.inviteRegistrationEnabled)
        assertFalse(data.registration.registrationEnabled)
        // "{}" equals the default instance, so every field has a default.
        assertEquals(InitializationData(), adapter.fromJson("{}"))
    }
}
