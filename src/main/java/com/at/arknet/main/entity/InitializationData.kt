package com.at.arknet.main.entity

import com.at.arknet.export.marketing.entity.AdItem

import com.squareup.moshi.JsonClass

/**
 * 初始化数据：导航开关、可选开屏广告、频道官网、Telegram 配置，以及可选的登录验证码与注册配置。
 */
@JsonClass(generateAdapter = true)
data class InitializationData(
    val navigationEnabled: Boolean = true,
    val splashAd: AdItem? = null,
    val channelWebsiteUrl: String = "",
    val telegramEnabled: Boolean = false,
    val telegramContent: String = "",
    val telegramGroupName: String = "",
    val loginCaptcha: LoginCaptchaConfig? = null,
    val registration: RegistrationConfig? = null
)
