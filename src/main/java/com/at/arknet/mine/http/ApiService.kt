/*
 * Declares the app's HTTP calls as suspend functions, each bound by its annotation to a method and
 * path under /api/v1 and each returning the server reply inside ApiResponse with a typed data
 * payload. Tickets, notifications and FAQs are paged reads, while auth, profile, device, invite
 * and settings calls send a typed request body or a path or query value. Ticket attachments and
 * client logs are multi-step uploads: a first call creates the upload, and later calls re-sign or
 * complete it by the identifiers it returned. Two calls read the same /users/me path and differ
 * only by the X-Best-Effort: 1 header, as do the best-effort log grant and its plain peers.
 * Account deletion has two routes: a DELETE on /users/me that carries a body, and a POST under
 * /auth.
 */
package com.at.arknet.mine.http

import com.at.arknet.api.ApiResponse
import com.at.arknet.mine.entity.auth.BillingPolicyData
import com.at.arknet.mine.entity.auth.CaptchaData
import com.at.arknet.mine.entity.auth.ChangeEmailRequest
import com.at.arknet.mine.entity.auth.ChangePasswordRequest
import com.at.arknet.mine.entity.auth.CurrentUserData
import com.at.arknet.mine.entity.auth.DeleteAccountByCodeRequest
import com.at.arknet.mine.entity.auth.DeleteAccountByPasswordRequest
import com.at.arknet.mine.entity.auth.DeleteDeviceData
import com.at.arknet.mine.entity.auth.DeviceListData
import com.at.arknet.mine.entity.auth.EmailVerifyRequest
import com.at.arknet.mine.entity.auth.InviteCodeBindData
import com.at.arknet.mine.entity.auth.LegalDocumentsData
import com.at.arknet.mine.entity.auth.LoginData
import com.at.arknet.mine.entity.auth.LoginRequest
import com.at.arknet.mine.entity.auth.ProfileChangeQuotaData
import com.at.arknet.mine.entity.auth.RegisterData
import com.at.arknet.mine.entity.auth.RegisterRequest
import com.at.arknet.mine.entity.auth.ResetPasswordData
import com.at.arknet.mine.entity.auth.ResetPasswordRequest
import com.at.arknet.mine.entity.auth.SendVerificationCodeRequest
import com.at.arknet.mine.entity.auth.SubmitInviteCodeRequest
import com.at.arknet.mine.entity.auth.SuccessData
import com.at.arknet.mine.entity.auth.VerificationCodeData
import com.at.arknet.mine.entity.clientlog.ClientLogCreateData
import com.at.arknet.mine.entity.clientlog.ClientLogCreateRequest
import com.at.arknet.mine.entity.clientlog.ClientLogGrantData
import com.at.arknet.mine.entity.notification.NotificationDetailData
import com.at.arknet.mine.entity.notification.NotificationListData
import com.at.arknet.mine.entity.ticket.CloseTicketData
import com.at.arknet.mine.entity.ticket.CompleteInitialUploadData
import com.at.arknet.mine.entity.ticket.CompleteInitialUploadRequest
import com.at.arknet.mine.entity.ticket.CreateTicketData
import com.at.arknet.mine.entity.ticket.CreateTicketRequest
import com.at.arknet.mine.entity.ticket.CreateTicketUploadBatchData
import com.at.arknet.mine.entity.ticket.CreateTicketUploadBatchRequest
import com.at.arknet.mine.entity.ticket.FaqListData
import com.at.arknet.mine.entity.ticket.ReplyTicketData
import com.at.arknet.mine.entity.ticket.ReplyTicketRequest
import com.at.arknet.mine.entity.ticket.ResignTicketUploadData
import com.at.arknet.mine.entity.ticket.TicketDetailData
import com.at.arknet.mine.entity.ticket.TicketListData
import com.at.arknet.mine.entity.ticket.TicketTypeListData

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every member is a suspend function, so it must be called from a coroutine; Kotlin default
 * arguments fill in paging values the caller leaves out.
 */
interface ApiService {
    /**
     * Takes no arguments; the result lists the ticket types the server offers.
     */
    @GET("/api/v1/ticket-types")
    suspend fun getTicketTypes(): ApiResponse<TicketTypeListData>

    /**
     * Both paging values have defaults, so a bare getTickets() asks for page=1&pageSize=20, and
     * getTickets(page = 3) asks for page=3&pageSize=20.
     */
    @GET("/api/v1/tickets")
    suspend fun getTickets(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<TicketListData>

    /**
     * The new ticket is described entirely by the request body; no path or query value is sent.
     */
    @POST("/api/v1/tickets")
    suspend fun createTicket(@Body request: CreateTicketRequest): ApiResponse<CreateTicketData>

    /**
     * Messages are read in pages of 50 by default; beforeMessageId is null on the first load and
     * is set to a message id to read the page before it, a cursor rather than the page number used
     * by the list calls.
     */
    @GET("/api/v1/tickets/{ticketId}")
    suspend fun getTicketDetail(
        @Path("ticketId") ticketId: String,
        @Query("beforeMessageId") beforeMessageId: String? = null,
        @Query("pageSize") pageSize: Int = 50,
    ): ApiResponse<TicketDetailData>

    /**
     * The ticket is named in the path, so the ReplyTicketRequest body carries only the reply
     * itself; replying and closing use the same ticketId string returned with the ticket.
     */
    @POST("/api/v1/tickets/{ticketId}/replies")
    suspend fun replyTicket(
        @Path("ticketId") ticketId: String,
        @Body request: ReplyTicketRequest,
    ): ApiResponse<ReplyTicketData>

    /**
     * Sends no body; the ticket id in the path is the whole request.
     */
    @POST("/api/v1/tickets/{ticketId}/close")
    suspend fun closeTicket(@Path("ticketId") ticketId: String): ApiResponse<CloseTicketData>

    /**
     * 批量申请工单上传凭证。
     */
    @POST("/api/v1/tickets/{ticketId}/uploads")
    suspend fun createTicketUploadBatch(
        @Path("ticketId") ticketId: String,
        @Body request: CreateTicketUploadBatchRequest,
    ): ApiResponse<CreateTicketUploadBatchData>

    /**
     * 续签单个附件的上传凭证。
     */
    @POST("/api/v1/tickets/{ticketId}/uploads/{batchId}/{attachmentId}/resign")
    suspend fun resignTicketUpload(
        @Path("ticketId") ticketId: String,
        @Path("batchId") batchId: String,
        @Path("attachmentId") attachmentId: String,
    ): ApiResponse<ResignTicketUploadData>

    /**
     * 完成批次的首次上传。
     */
    @POST("/api/v1/tickets/{ticketId}/uploads/{batchId}/complete-initial")
    suspend fun completeInitialUpload(
        @Path("ticketId") ticketId: String,
        @Path("batchId") batchId: String,
        @Body request: CompleteInitialUploadRequest,
    ): ApiResponse<CompleteInitialUploadData>

    // ===== 通知模块 =====

    @GET("/api/v1/notifications")
    suspend fun getNotifications(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<NotificationListData>

    /**
     * Detail is looked up by the string id taken from an item of the paged notification list
     * above.
     */
    @GET("/api/v1/notifications/{notificationId}")
    suspend fun getNotificationDetail(
        @Path("notificationId") notificationId: String,
    ): ApiResponse<NotificationDetailData>

    // ===== FAQ 模块 =====

    @GET("/api/v1/faqs")
    suspend fun getFaqs(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<FaqListData>

    // ===== 认证 =====

    @GET("/api/v1/auth/captcha")
    suspend fun getCaptcha(): ApiResponse<CaptchaData>

    /**
     * Login and register each take a single request body and return their own payload type,
     * LoginData and RegisterData.
     */
    @POST("/api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<LoginData>

    /**
     * Registration posts under /auth like login, and carries no header or path value.
     */
    @POST("/api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<RegisterData>

    /**
     * Reset is a public /auth call with no user path segment, unlike changePassword below, which
     * posts to /users/me/password and returns SuccessData.
     */
    @POST("/api/v1/auth/password/reset")
    suspend fun resetPassword(@Body request: ResetPasswordRequest): ApiResponse<ResetPasswordData>

    /**
     * Returns VerificationCodeData rather than the plain SuccessData used by the account calls, so
     * the reply to a send request has its own shape.
     */
    @POST("/api/v1/auth/verification-codes")
    suspend fun sendVerificationCode(
        @Body request: SendVerificationCodeRequest,
    ): ApiResponse<VerificationCodeData>

    // ===== Mine 模块 =====

    /**
     * 查询当前已登录用户资料。
     */
    @GET("/api/v1/users/me")
    suspend fun getCurrentUser(): ApiResponse<CurrentUserData>

    /**
     * getCurrentUser 的 best-effort 版本（带 X-Best-Effort 请求头）。
     */
    @GET("/api/v1/users/me")
    @Headers("X-Best-Effort: 1")
    suspend fun getCurrentUserBestEffort(): ApiResponse<CurrentUserData>

    /**
     * best-effort：拉取客户端日志上传授权。
     */
    @GET("/api/v1/client-log-upload-grant")
    @Headers("X-Best-Effort: 1")
    suspend fun getClientLogGrant(): ApiResponse<ClientLogGrantData>

    /**
     * 创建客户端日志上传。
     */
    @POST("/api/v1/client-log-uploads")
    suspend fun createClientLogUpload(@Body request: ClientLogCreateRequest): ApiResponse<ClientLogCreateData>

    /**
     * Completion is addressed by the uploadId from createClientLogUpload and returns
     * ClientLogGrantData, the same type as the best-effort grant call, while re-signing returns
     * ClientLogCreateData, the type that create returns.
     */
    @POST("/api/v1/client-log-uploads/{uploadId}/complete")
    suspend fun completeClientLogUpload(
        @Path("uploadId") uploadId: String,
    ): ApiResponse<ClientLogGrantData>

    /** 续签客户端日志上传凭证 */
    @POST("/api/v1/client-log-uploads/{uploadId}/resign")
    suspend fun resignClientLogUpload(@Path("uploadId") uploadId: String): ApiResponse<ClientLogCreateData>

    /**
     * 拉取法律文档地址（用户协议、隐私政策等）。
     */
    @GET("/api/v1/legal-documents")
    suspend fun getLegalDocuments(
        @Query("channelCode") channelCode: String,
    ): ApiResponse<LegalDocumentsData>

    /**
     * 注销账号（已登录，输入密码）。
     * DELETE 需要带 body，故用 @HTTP(hasBody = true)。
     */
    @HTTP(method = "DELETE", path = "/api/v1/users/me", hasBody = true)
    suspend fun deleteAccountByPassword(
        @Body request: DeleteAccountByPasswordRequest,
    ): ApiResponse<SuccessData>

    // ===== 账号安全 / 注销 / 设备 / 邀请 =====

    /**
     * 修改邮箱（已登录）。
     */
    @POST("/api/v1/users/me/email")
    suspend fun changeEmail(
        @Body request: ChangeEmailRequest,
    ): ApiResponse<CurrentUserData>

    /**
     * 邮箱验证（已登录）。
     */
    @POST("/api/v1/auth/email/verify")
    suspend fun verifyEmail(
        @Body request: EmailVerifyRequest,
    ): ApiResponse<CurrentUserData>

    /**
     * 修改密码（已登录，输入旧密码）。
     */
    @POST("/api/v1/users/me/password")
    suspend fun changePassword(
        @Body request: ChangePasswordRequest,
    ): ApiResponse<SuccessData>

    /**
     * 注销账号（已登录，验证码）。
     */
    @POST("/api/v1/auth/account/delete")
    suspend fun deleteAccountByCode(
        @Body request: DeleteAccountByCodeRequest,
    ): ApiResponse<SuccessData>

    /** 设备管理：分页列出当前账号的设备。 */
    @GET("/api/v1/users/me/devices")
    suspend fun getDeviceList(
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): ApiResponse<DeviceListData>

    /** 设备管理：删除对应设备。 */
    @DELETE("/api/v1/users/me/devices/{id}")
    suspend fun deleteDevice(
        @Path("id") id: Long,
    ): ApiResponse<DeleteDeviceData>

    /**
     * 提交邀请码绑定（已登录）。
     */
    @POST("/api/v1/users/me/invite-code")
    suspend fun submitInviteCode(
        @Body request: SubmitInviteCodeRequest,
    ): ApiResponse<InviteCodeBindData>

    // ===== 设置页（均已登录） =====

    /**
     * 资料修改频次配额，field 指定要查询的字段。
     */
    @GET("/api/v1/users/me/profile-change-quota")
    suspend fun getProfileChangeQuota(
        @Query("field") field: String,
    ): ApiResponse<ProfileChangeQuotaData>

    /**
     * Takes no argument, unlike getProfileChangeQuota, which needs a field name for each query.
     */
    @GET("/api/v1/users/me/billing-policy")
    suspend fun getBillingPolicy(): ApiResponse<BillingPolicyData>
}
