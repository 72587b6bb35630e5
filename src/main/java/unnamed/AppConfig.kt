/*
 * The app's settings and its server-side configuration: where the API server and the auth
 * configuration document live, the probe of the API server, and the refresh of the auth
 * configuration that publishes its channel website address.
 */
package unnamed

import com.at.arknet.api.moshi

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A run points these at its server through the system properties arknet.baseUrl and
 * arknet.authUrl; no address is fixed here.
 */
object AppConfig {
    val baseUrl: String get() = System.getProperty("arknet.baseUrl").orEmpty()
    val authUrl: String get() = System.getProperty("arknet.authUrl").orEmpty()
}

object AuthConfigHolder {
    val channelWebsiteUrl = MutableStateFlow<String?>(null)
}

/** The auth configuration document; a document without channelWebsiteUrl is rejected. */
class AuthConfig(val channelWebsiteUrl: String)

private fun open(url: String): HttpURLConnection =
    (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 5_000
        readTimeout = 5_000
    }

/** True when the API server at AppConfig.baseUrl answers at all, whatever its status. */
fun ServerProbe(): Boolean = runCatching { open(AppConfig.baseUrl).run { responseCode.also { disconnect() } } }.isSuccess

/**
 * Fetches the auth configuration document and publishes its channelWebsiteUrl in
 * AuthConfigHolder, keeping a copy in cacheDirPath when one is given. With no authUrl there is
 * nothing to fetch. False on an unreachable host, an HTTP error or a bad document.
 */
fun RefreshAuthConfig(authUrl: String?, cacheDirPath: String?): Boolean {
    if (authUrl == null) return false
    return runCatching {
        val document = open(authUrl).inputStream.bufferedReader().use { it.readText() }
        val config = checkNotNull(moshi.adapter(AuthConfig::class.java).fromJson(document))
        cacheDirPath?.let { File(it, "auth_config.json").writeText(document) }
        AuthConfigHolder.channelWebsiteUrl.value = config.channelWebsiteUrl
    }.isSuccess
}
