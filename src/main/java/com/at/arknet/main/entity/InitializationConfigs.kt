/*
 * The login captcha and registration switches of the initialization data; IMineService reads the
 * same switches under its app_initialization.* keys.
 */
package com.at.arknet.main.entity

data class LoginCaptchaConfig(val sliderCaptchaEnabled: Boolean = false)

data class RegistrationConfig(
    val registrationEnabled: Boolean = false,
    val inviteRegistrationEnabled: Boolean = false,
    val sliderCaptchaEnabled: Boolean = false,
    val emailVerificationEnabled: Boolean = false,
)
