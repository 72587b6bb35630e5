/*
 * Runs the ApiService calls through ApiClient.api against the server from Backend.server, one test
 * for each group of calls. Each test checks both the replies and the codes the server returns for
 * bad input. Successful replies go through ok(), which fails on any non-zero code and unwraps
 * data. Error cases read the code from the envelope, except a missing token, which comes out as a
 * thrown HttpException. Most tests sign up through Backend first, so the mine service holds the
 * token that ApiClient sends, and verification codes are read from server.codes.
 */
package com.at.arknet

import com.at.arknet.api.ApiResponse
import com.at.arknet.export.mine.IMineService
import com.at.arknet.mine.entity.auth.ChangeEmailRequest
import com.at.arknet.mine.entity.auth.ChangePasswordRequest
import com.at.arknet.mine.entity.auth.DeleteAccountByCodeRequest
import com.at.arknet.mine.entity.auth.DeleteAccountByPasswordRequest
import com.at.arknet.mine.entity.auth.EmailVerifyRequest
import com.at.arknet.mine.entity.auth.LoginRequest
import com.at.arknet.mine.entity.auth.RegisterRequest
import com.at.arknet.mine.entity.auth.ResetPasswordRequest
import com.at.arknet.mine.entity.auth.SendVerificationCodeRequest
import com.at.arknet.mine.entity.auth.SubmitInviteCodeRequest
import com.at.arknet.mine.entity.clientlog.ClientLogCreateRequest
import com.at.arknet.mine.entity.ticket.CompleteInitialUploadRequest
import com.at.arknet.mine.entity.ticket.CreateTicketRequest
import com.at.arknet.mine.entity.ticket.CreateTicketUploadBatchRequest
import com.at.arknet.mine.entity.ticket.ReplyTicketRequest
import com.at.arknet.mine.entity.ticket.UploadFileData
import com.at.arknet.mine.http.ApiClient

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import retrofit2.HttpException

/** Every ApiService call through the app's client against the stand-in server, by job group. */
@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    private val server = Backend.server
    /**
     * Initialised after server, in declaration order; the service is bound to the base URL in
     * effect at that moment, and a later change of arknet.baseUrl does not reach this field.
     */
    private val api = ApiClient.api

    /**
     * message becomes the assertion text, so a failing code shows the server's reason; data!!
     * throws if a success reply has no data.
     */
    private fun <T> ApiResponse<T>.ok(): T {
        assertEquals(message, 0, code)
        return data!!
    }

    /**
     * Checks that the reply names the same address, then takes the code the server recorded for
     * it; getValue throws if none was recorded.
     */
    private suspend fun sendCode(email: String): String {
        assertEquals(email, api.sendVerificationCode(SendVerificationCodeRequest(email)).ok().sentTo)
        return server.codes.getValue(email)
    }

    /**
     * Two tickets exist, so page 2 of size 1 holds the second one, Login, with total 2. The first
     * ticket holds m0 from its creation and m1 to m3 from the replies. Without a cursor the detail
     * gives the newest two, m2 and m3, with hasMore. Passing m2's id as the cursor gives m0 and m1
     * with nothing before. An unknown type is 404, and a reply after closing is 409.
     */
    @Test
    fun tickets() = runBlocking<Unit> {
        Backend.signUp()
        assertEquals(listOf("account", "network"), api.getTicketTypes().ok().items.map { it.id })
        val id = api.createTicket(CreateTicketRequest("network", "Slow", "m0")).ok().ticketId
        api.createTicket(CreateTicketRequest("account", "Login", "x")).ok()
        assertEquals(404, api.createTicket(CreateTicketRequest("none", "t", "x")).code)
        repeat(3) { api.replyTicket(id, ReplyTicketRequest("m${it + 1}")).ok() }
        val second = api.getTickets(page = 2, pageSize = 1).ok()
        assertEquals(listOf("Login"), second.items.map { it.title })
        assertEquals(2, second.total)
        val last = api.getTicketDetail(id, pageSize = 2).ok()
        assertEquals(listOf("m2", "m3"), last.messages.map { it.content })
        assertTrue(last.hasMore)
        val earlier = api.getTicketDetail(id, last.messages[0].messageId, 2).ok()
        assertEquals(listOf("m0", "m1"), earlier.messages.map { it.content })
        assertFalse(earlier.hasMore)
        assertEquals("closed", api.closeTicket(id).ok().status)
        assertEquals(409, api.replyTicket(id, ReplyTicketRequest("late")).code)
    }

    /**
     * Re-signing the first attachment keeps its id and changes its URL, and an id outside the
     * batch is 404; completing with every attachment id in the batch gives completed.
     */
    @Test
    fun ticketUploads() = runBlocking<Unit> {
        Backend.signUp()
        val id = api.createTicket(CreateTicketRequest("account", "Screens", "see files")).ok().ticketId
        val files = listOf(UploadFileData("a.png", 10), UploadFileData("b.png", 20))
        val batch = api.createTicketUploadBatch(id, CreateTicketUploadBatchRequest(files)).ok()
        val first = batch.attachments[0]
        val resigned = api.resignTicketUpload(id, batch.batchId, first.attachmentId).ok()
        assertEquals(first.attachmentId, resigned.attachmentId)
        assertNotEquals(first.uploadUrl, resigned.uploadUrl)
        assertEquals(404, api.resignTicketUpload(id, batch.batchId, "a0").code)
        val done = CompleteInitialUploadRequest(batch.attachments.map { it.attachmentId })
        assertEquals("completed", api.completeInitialUpload(id, batch.batchId, done).ok().status)
    }

    /**
     * With three notifications, page 2 of size 2 holds only n3 while total stays 3; an unknown id
     * is 404.
     */
    @Test
    fun notifications() = runBlocking<Unit> {
        Backend.signUp()
        val page = api.getNotifications(page = 2, pageSize = 2).ok()
        assertEquals(listOf("n3"), page.items.map { it.notificationId })
        assertEquals(3, page.total)
        assertEquals("Maintenance", api.getNotificationDetail("n2").ok().title)
        assertEquals(404, api.getNotificationDetail("n9").code)
    }

    /**
     * Made without signing up first; the default paging returns all three FAQs, and page 2 of size
     * 2 holds only f3.
     */
    @Test
    fun faqs() = runBlocking<Unit> {
        assertEquals(3, api.getFaqs().ok().items.size)
        assertEquals(listOf("f3"), api.getFaqs(page = 2, pageSize = 2).ok().items.map { it.id })
    }

    @Test
    fun captchaRegisterAndLogin() = runBlocking<Unit> {
        val email = Backend.newEmail()
        api.register(RegisterRequest(email, "secret1")).ok()
        // A second registration with the same email is 409, whatever the password.
        assertEquals(409, api.register(RegisterRequest(email, "other")).code)
        val captcha = api.getCaptcha().ok()
        // Sums the terms of the question, e.g. "3 + 4" gives 7; a fresh captcha answered 0 is then
        // 400, as is a wrong password sent with no captcha.
        val answer = captcha.question.split("+").sumOf { it.trim().toInt() }.toString()
        assertTrue(api.login(LoginRequest(email, "secret1", captcha.captchaId, answer)).ok().token.isNotBlank())
        assertEquals(400, api.login(LoginRequest(email, "secret1", api.getCaptcha().ok().captchaId, "0")).code)
        assertEquals(400, api.login(LoginRequest(email, "wrong")).code)
    }

    /**
     * A made-up code is 400; a sent code resets the password, and the login with the new password
     * must then succeed.
     */
    @Test
    fun verificationCodesResetThePassword() = runBlocking<Unit> {
        val email = Backend.signUp().user.email
        assertEquals(400, api.resetPassword(ResetPasswordRequest(email, "x", "newpass")).code)
        assertTrue(api.resetPassword(ResetPasswordRequest(email, sendCode(email), "newpass")).ok().success)
        api.login(LoginRequest(email, "newpass")).ok()
    }

    /**
     * Both user calls return the signed-up user; after clearUser no Authorization header goes out,
     * and getCurrentUser throws an HttpException with 401 instead of returning an envelope.
     */
    @Test
    fun currentUserNeedsAToken() = runBlocking<Unit> {
        val login = Backend.signUp()
        assertEquals(login.user, api.getCurrentUser().ok())
        assertEquals(login.user, api.getCurrentUserBestEffort().ok())
        IMineService.getMineService().clearUser()
        assertEquals(401, runCatching { api.getCurrentUser() }.exceptionOrNull().let { (it as HttpException).code() })
    }

    /**
     * Completing the upload reports allowed as false. After that, completing again is 404 and a
     * new upload is 403. Re-signing beforehand must change the upload URL.
     */
    @Test
    fun clientLogUploads() = runBlocking<Unit> {
        Backend.signUp()
        assertTrue(api.getClientLogGrant().ok().allowed)
        val upload = api.createClientLogUpload(ClientLogCreateRequest("app.log", 100)).ok()
        assertNotEquals(upload.uploadUrl, api.resignClientLogUpload(upload.uploadId).ok().uploadUrl)
        assertFalse(api.completeClientLogUpload(upload.uploadId).ok().allowed)
        assertEquals(404, api.completeClientLogUpload(upload.uploadId).code)
        assertEquals(403, api.createClientLogUpload(ClientLogCreateRequest("app.log", 100)).code)
    }

    /**
     * Documents are looked up by channel name; an unknown channel is 404.
     */
    @Test
    fun legalDocumentsByChannel() = runBlocking<Unit> {
        assertEquals("https://legal.example/partner/privacy", api.getLegalDocuments("partner").ok().privacyPolicyUrl)
        assertEquals(404, api.getLegalDocuments("nobody").code)
    }

    /**
     * The password moves from secret1, the one Backend.signUp sets, to pass2; deletion then
     * refuses secret1 and accepts pass2, and the deleted account's login is 400. The second
     * account is deleted with a sent code instead of a password.
     */
    @Test
    fun accountSecurity() = runBlocking<Unit> {
        val email = Backend.signUp().user.email
        assertTrue(api.verifyEmail(EmailVerifyRequest(sendCode(email))).ok().emailVerified)
        val newEmail = Backend.newEmail()
        assertEquals(newEmail, api.changeEmail(ChangeEmailRequest(newEmail, sendCode(newEmail))).ok().email)
        assertEquals(400, api.changePassword(ChangePasswordRequest("wrong", "pass2")).code)
        api.changePassword(ChangePasswordRequest("secret1", "pass2")).ok()
        assertEquals(400, api.deleteAccountByPassword(DeleteAccountByPasswordRequest("secret1")).code)
        assertTrue(api.deleteAccountByPassword(DeleteAccountByPasswordRequest("pass2")).ok().success)
        assertEquals(400, api.login(LoginRequest(newEmail, "pass2")).code)
        val other = Backend.signUp().user.email
        assertTrue(api.deleteAccountByCode(DeleteAccountByCodeRequest(sendCode(other))).ok().success)
        assertEquals(400, api.login(LoginRequest(other, "secret1")).code)
    }

    /**
     * Two logins add phone and tablet in that order; deleting the first leaves tablet, and
     * deleting it again is 404.
     */
    @Test
    fun devices() = runBlocking<Unit> {
        val email = Backend.signUp().user.email
        api.login(LoginRequest(email, "secret1", deviceName = "phone")).ok()
        api.login(LoginRequest(email, "secret1", deviceName = "tablet")).ok()
        val devices = api.getDeviceList().ok().items
        assertEquals(listOf("phone", "tablet"), devices.map { it.name })
        api.deleteDevice(devices[0].id).ok()
        assertEquals(listOf("tablet"), api.getDeviceList(1, 10).ok().items.map { it.name })
        assertEquals(404, api.deleteDevice(devices[0].id).code)
    }

    /**
     * The first sign-up's invite code is kept, and the second sign-up binds it, with a second bind
     * being 409. One email change leaves 1 of the email quota, while nickname still shows 2, and
     * the billing mode is time.
     */
    @Test
    fun inviteQuotaAndBillingPolicy() = runBlocking<Unit> {
        val inviter = Backend.signUp().user.inviteCode
        Backend.signUp()
        assertEquals(inviter, api.submitInviteCode(SubmitInviteCodeRequest(inviter)).ok().boundInviteCode)
        assertEquals(409, api.submitInviteCode(SubmitInviteCodeRequest(inviter)).code)
        val email = Backend.newEmail()
        api.changeEmail(ChangeEmailRequest(email, sendCode(email))).ok()
        assertEquals(1, api.getProfileChangeQuota("email").ok().remaining)
        assertEquals(2, api.getProfileChangeQuota("nickname").ok().remaining)
        assertEquals("time", api.getBillingPolicy().ok().mode)
    }
}
