/*
 * The mine module's IMineService: the signed-in user, kept in the app's SharedPreferences and
 * restored by init, published through StateFlows; the app_initialization switches; and the billing
 * policy fetched through ApiService.
 */
package com.at.arknet.mine

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.at.arknet.api.moshi
import com.at.arknet.export.mine.IMineService
import com.at.arknet.export.mine.IMineService.Companion.KEY_INVITE_REGISTRATION_ENABLED
import com.at.arknet.export.mine.IMineService.Companion.KEY_LOGIN_SLIDER_CAPTCHA_ENABLED
import com.at.arknet.export.mine.IMineService.Companion.KEY_REGISTRATION_EMAIL_VERIFICATION_ENABLED
import com.at.arknet.export.mine.IMineService.Companion.KEY_REGISTRATION_ENABLED
import com.at.arknet.export.mine.IMineService.Companion.KEY_REGISTRATION_SLIDER_CAPTCHA_ENABLED
import com.at.arknet.export.mine.IMineService.Companion.KEY_TELEGRAM_CONTENT
import com.at.arknet.export.mine.IMineService.Companion.KEY_TELEGRAM_ENABLED
import com.at.arknet.mine.entity.auth.CurrentUserData
import com.at.arknet.mine.entity.auth.EntitlementData
import com.at.arknet.mine.entity.auth.LoginData
import com.at.arknet.mine.http.ApiClient

import java.io.File

import kotlinx.coroutines.flow.MutableStateFlow

import unnamed.BillingPolicy

/**
 * Keeps one session, a LoginData of token and user, as JSON under KEY_SESSION. saveUser, saveVip,
 * saveGold and clearUser all write it through store, and store then calls publish, so the session
 * flows follow the stored session. init must run first, because context is lateinit and every
 * preference read goes through it.
 */
class MineServiceImpl : IMineService {
    /**
     * Set only by init, to the application context; reading prefs, appName or any switch before
     * init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Looked up on each access rather than cached, so a value written into the PREFS file
     * elsewhere shows up on the next read, as AppTest does with the telegram keys.
     */
    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    /**
     * One adapter parses both the stored session and the reply JSON given to saveUser, so both
     * must have the same LoginData shape.
     */
    private val sessionAdapter = moshi.adapter(LoginData::class.java)

    /**
     * user, token, boundInviteCode, entitlement, channelWebsiteUrl and shareText are written only
     * by publish, all from one LoginData; a null session gives null user, boundInviteCode and
     * entitlement and empty strings for the rest.
     */
    override val user = MutableStateFlow<CurrentUserData?>(null)
    override val token = MutableStateFlow("")
    override val boundInviteCode = MutableStateFlow<String?>(null)
    override val entitlement = MutableStateFlow<EntitlementData?>(null)
    /**
     * Not part of the session: only refreshBillingPolicy sets it, and clearUser leaves it as it
     * was.
     */
    override val billingPolicy = MutableStateFlow<BillingPolicy?>(null)
    override val channelWebsiteUrl = MutableStateFlow("")
    override val shareText = MutableStateFlow("")

    /**
     * The application label from the package manager.
     */
    override val appName: String get() = context.applicationInfo.loadLabel(context.packageManager).toString()
    /**
     * Empty when nobody is signed in.
     */
    override val userName: String get() = user.value?.userName.orEmpty()
    /**
     * Each app_initialization switch reads its IMineService key from prefs on every access, with
     * false or an empty string when the key was never written; nothing in this class writes these
     * keys.
     */
    override val telegramEnabled get() = prefs.getBoolean(KEY_TELEGRAM_ENABLED, false)
    override val telegramContent: String get() = prefs.getString(KEY_TELEGRAM_CONTENT, null).orEmpty()
    override val registrationEnabled get() = prefs.getBoolean(KEY_REGISTRATION_ENABLED, false)
    override val inviteRegistrationEnabled get() = prefs.getBoolean(KEY_INVITE_REGISTRATION_ENABLED, false)
    override val loginSliderCaptchaEnabled get() = prefs.getBoolean(KEY_LOGIN_SLIDER_CAPTCHA_ENABLED, false)
    override val registrationSliderCaptchaEnabled get() = prefs.getBoolean(KEY_REGISTRATION_SLIDER_CAPTCHA_ENABLED, false)
    override val registrationEmailVerificationEnabled get() =
        prefs.getBoolean(KEY_REGISTRATION_EMAIL_VERIFICATION_ENABLED, false)

    /**
     * Keeps the application context rather than the caller's, then restores the stored session;
     * with nothing stored, getString gives null and publish sets every session flow to its
     * signed-out value.
     */
    override fun init(context: Context) {
        this.context = context.applicationContext
        publish(prefs.getString(KEY_SESSION, null)?.let(sessionAdapter::fromJson))
    }

    /**
     * Goes by the token alone; the user flow is not consulted.
     */
    override fun isLoggedIn(): Boolean = token.value.isNotBlank()

    /** Takes the JSON of a login or register reply's data: the token and the user. */
    override fun saveUser(json: String) = store(sessionAdapter.fromJson(json))

    /**
     * Each null argument keeps the stored value: saveVip(group = 2, expireTime = 99) over group 0,
     * goldTag 0, expireTime 0 gives 2, 0, 99. With no user signed in, nothing changes.
     */
    override fun saveVip(group: Int?, goldTag: Int?, expireTime: Int?) = updateEntitlement {
        it.copy(group = group ?: it.group, goldTag = goldTag ?: it.goldTag, expireTime = expireTime ?: it.expireTime)
    }

    /**
     * After the saveVip above, saveGold(50) sets gold to 50 and keeps consumption at 0, giving the
     * 2, 0, 99, 50, 0 that AppTest reads back.
     */
    override fun saveGold(gold: Int?, consumption: Int?) = updateEntitlement {
        it.copy(gold = gold ?: it.gold, consumption = consumption ?: it.consumption)
    }

    /**
     * Uses the passed context, not the stored one, to find app.log in filesDir; NEW_TASK lets a
     * non-Activity context start the viewer, and the grant flag gives the viewer read access to
     * the URI.
     */
    override fun openLogViewer(context: Context) {
        val log = File(context.filesDir, LOG_FILE)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(log), "text/plain")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /**
     * Stores a null session; putString with null removes the key, so a later init restores nobody.
     */
    override fun clearUser() = store(null)

    /** Publishes the fetched policy; null when the fetch fails, leaving the last one published. */
    override suspend fun refreshBillingPolicy(): BillingPolicy? =
        runCatching { ApiClient.api.getBillingPolicy().data }.getOrNull()?.also { billingPolicy.value = it }

    /**
     * Returns without storing when no user is signed in. Otherwise it rebuilds the session from
     * the current token and the user with the changed entitlement, so the change is saved and
     * republished.
     */
    private fun updateEntitlement(change: (EntitlementData) -> EntitlementData) {
        val current = user.value ?: return
        store(LoginData(token.value, current.copy(entitlement = change(current.entitlement))))
    }

    /**
     * apply writes to disk asynchronously, while publish updates the flows at once.
     */
    private fun store(newSession: LoginData?) {
        prefs.edit().putString(KEY_SESSION, newSession?.let(sessionAdapter::toJson)).apply()
        publish(newSession)
    }

    /**
     * The flows are set one after another, not as a single change, so a collector may briefly see
     * the new user next to the old token.
     */
    private fun publish(newSession: LoginData?) {
        val current = newSession?.user
        user.value = current
        token.value = newSession?.token.orEmpty()
        boundInviteCode.value = current?.boundInviteCode
        entitlement.value = current?.entitlement
        channelWebsiteUrl.value = current?.channelWebsiteUrl.orEmpty()
        shareText.value = current?.shareText.orEmpty()
    }

    /**
     * PREFS is public, and AppTest opens the same preferences file with it; KEY_SESSION and
     * LOG_FILE stay private.
     */
    companion object {
        const val PREFS = "mine"
        private const val KEY_SESSION = "session"
        private const val LOG_FILE = "app.log"
    }
}
