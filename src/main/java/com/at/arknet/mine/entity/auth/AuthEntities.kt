/*
 * Requests and replies of the account calls: captcha, login and registration, verification
 * codes, the current user with its entitlement, devices, invite codes, legal documents, quotas
 * and the billing policy.
 */
package com.at.arknet.mine.entity.auth

import com.at.arknet.api.PageData

/**
 * captchaId goes back in LoginRequest with the answer; ApiServiceTest reads question as integers
 * joined by "+" and sends their sum.
 */
data class CaptchaData(val captchaId: String, val question: String)

/**
 * captchaId and captchaAnswer default to null, so a login can be sent without a captcha; each
 * deviceName shows up as an entry in the device list in ApiServiceTest.
 */
data class LoginRequest(
    val email: String,
    val password: String,
    val captchaId: String? = null,
    val captchaAnswer: String? = null,
    val deviceName: String = "",
)

data class RegisterRequest(val email: String, val password: String)

/**
 * Every field defaults to 0, so a user whose JSON lacks entitlement gets all zeros; saveVip and
 * saveGold change it by copy.
 */
data class EntitlementData(
    val group: Int = 0,
    val goldTag: Int = 0,
    val expireTime: Int = 0,
    val gold: Int = 0,
    val consumption: Int = 0,
)

/**
 * id and email have no defaults and must be present in the JSON; boundInviteCode is null when
 * absent.
 */
data class CurrentUserData(
    val id: Long,
    val email: String,
    val userName: String = "",
    val emailVerified: Boolean = false,
    val inviteCode: String = "",
    val boundInviteCode: String? = null,
    val channelWebsiteUrl: String = "",
    val shareText: String = "",
    val entitlement: EntitlementData = EntitlementData(),
)

/** The signed-in user with the token that the client sends. */
data class LoginData(val token: String, val user: CurrentUserData)
/**
 * A register reply carries the same token and user as a login reply, so saveUser takes either.
 */
typealias RegisterData = LoginData

data class SendVerificationCodeRequest(val email: String)
data class VerificationCodeData(val sentTo: String)
data class ResetPasswordRequest(val email: String, val code: String, val newPassword: String)

/**
 * The reply of every call aliased below.
 */
data class SuccessData(val success: Boolean)
typealias ResetPasswordData = SuccessData
typealias DeleteDeviceData = SuccessData

data class ChangeEmailRequest(val newEmail: String, val code: String)
data class EmailVerifyRequest(val code: String)
data class ChangePasswordRequest(val oldPassword: String, val newPassword: String)
data class DeleteAccountByPasswordRequest(val password: String)
data class DeleteAccountByCodeRequest(val code: String)

data class DeviceData(val id: Long, val name: String)
typealias DeviceListData = PageData<DeviceData>

data class SubmitInviteCodeRequest(val inviteCode: String)
data class InviteCodeBindData(val boundInviteCode: String)
data class LegalDocumentsData(val userAgreementUrl: String, val privacyPolicyUrl: String)
/**
 * In ApiServiceTest one email change leaves remaining at 1, while nickname, unchanged, shows 2.
 */
data class ProfileChangeQuotaData(val field: String, val remaining: Int, val limit: Int)
data class BillingPolicyData(val mode: String, val goldPerHour: Int)
