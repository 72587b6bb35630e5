/*
 * Declares the account-side contract: observable user, token, invite, entitlement, billing,
 * website and share values, plus read-only app name, user name, Telegram and registration
 * switches. Callers change state through saveUser, saveVip, saveGold and clearUser.
 * refreshBillingPolicy suspends until it yields a BillingPolicy or null. getMineService returns
 * the implementation held by MineServiceHolder.
 */
package com.at.arknet.export.mine

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

import kotlinx.coroutines.flow.StateFlow

import unnamed.BillingPolicy
import unnamed.MineServiceHolder

interface IMineService : IProvider {
    val user: StateFlow<*>

    val token: StateFlow<*>
    val boundInviteCode: StateFlow<*>
    val entitlement: StateFlow<*>
    val billingPolicy: StateFlow<*>
    val channelWebsiteUrl: StateFlow<String>
    val shareText: StateFlow<*>

    val appName: String
    val userName: String
    val telegramEnabled: Boolean
    val telegramContent: String
    val registrationEnabled: Boolean
    val inviteRegistrationEnabled: Boolean
    val loginSliderCaptchaEnabled: Boolean
    val registrationSliderCaptchaEnabled: Boolean
    val registrationEmailVerificationEnabled: Boolean

    override fun init(context: Context)
    fun isLoggedIn(): Boolean
    fun saveUser(json: String)
    /**
     * Every argument defaults to null, so a caller can pass only the VIP fields it has.
     */
    fun saveVip(group: Int? = null, goldTag: Int? = null, expireTime: Int? = null)
    fun saveGold(gold: Int?, consumption: Int? = null)
    fun openLogViewer(context: Context)

    fun clearUser()
    suspend fun refreshBillingPolicy(): BillingPolicy?

    companion object {
        // These dotted key names under app_initialization are constants, so every reader spells
        // them the same way.
        const val KEY_REGISTRATION_ENABLED = "app_initialization.registration_enabled"
        const val KEY_INVITE_REGISTRATION_ENABLED = "app_initialization.invite_registration_enabled"
        const val KEY_LOGIN_SLIDER_CAPTCHA_ENABLED = "app_initialization.login_slider_captcha_enabled"
        const val KEY_REGISTRATION_SLIDER_CAPTCHA_ENABLED = "app_initialization.registration_slider_captcha_enabled"
        const val KEY_REGISTRATION_EMAIL_VERIFICATION_ENABLED = "app_initialization.registration_email_verification_enabled"
        const val KEY_TELEGRAM_ENABLED = "app_initialization.telegram_enabled"
        const val KEY_TELEGRAM_CONTENT = "app_initialization.telegram_content"

        fun getMineService(): IMineService =
            MineServiceHolder.instance()
    }
}
