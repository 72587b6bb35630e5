/*
 * Stand-in for the app's API server, which can't be had here; test-side code, not part of the app.
 * A JDK HttpServer on 127.0.0.1 with in-memory state, seeded from seed.json beside this file. It
 * serves every ApiService path under /api/v1 in ApiResponse's envelope (code 0 is success; a call
 * that needs a user answers HTTP 401 without a valid token) and the auth configuration document at
 * /auth-config. Verification codes are printed instead of mailed. Every user is unpaid.
 * Run on its own: main(port), 8080 by default.
 */
package stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

@Suppress("UNCHECKED_CAST")
class StandInServer(port: Int = 0) {
    private class User(val id: Long, var email: String, var password: String) {
        var emailVerified = false
        var boundInviteCode: String? = null
        var logsCompleted = 0
        val inviteCode get() = "INV$id"
        val profileChanges = mutableMapOf<String, Int>()
        val devices = mutableListOf<Map<String, Any>>()
    }

    private class Ticket(val id: String, val userId: Long, val typeId: String, val title: String) {
        var status = "open"
        val messages = mutableListOf<Map<String, String>>()
    }

    private class Batch(val id: String, val ticketId: String, val attachmentIds: List<String>) {
        var status = "uploading"
    }

    private class Fail(val code: Int, message: String) : Exception(message)

    private inner class Call(val user: User?, val groups: List<String>, val query: Map<String, String>, val body: Map<String, Any?>) {
        val me get() = user!!
        fun str(name: String) = body[name] as? String ?: throw Fail(400, "$name is required")
        fun ticket() = tickets[groups[0]]?.takeIf { it.userId == me.id } ?: throw Fail(404, "unknown ticket")
        fun batch() = batches[groups[1]]?.takeIf { it.ticketId == ticket().id } ?: throw Fail(404, "unknown upload batch")
        fun logUpload() = groups[0].takeIf { logUploads[it] == me.id } ?: throw Fail(404, "unknown upload")
        fun checkPassword(password: String) {
            if (password != me.password) throw Fail(400, "wrong password")
        }

        fun takeCode(email: String) {
            if (codes[email] == null || codes[email] != body["code"]) throw Fail(400, "wrong verification code")
            codes.remove(email)
        }

        fun page(items: List<Any?>): Map<String, Any> {
            val page = query["page"]?.toInt() ?: 1
            val size = query["pageSize"]?.toInt() ?: 20
            return mapOf("items" to items.drop((page - 1) * size).take(size), "page" to page, "pageSize" to size, "total" to items.size)
        }
    }

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val seed = json.fromJson(javaClass.getResource("/seed.json")!!.readText()) as Map<String, Any?>
    private val limit = (seed["profileChangeLimit"] as Double).toInt()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url get() = "http://127.0.0.1:${http.address.port}"

    /** The last verification code "mailed" to each address. */
    val codes = mutableMapOf<String, String>()
    private val users = mutableMapOf<Long, User>()
    private val tokens = mutableMapOf<String, Long>()
    private val captchas = mutableMapOf<String, String>()
    private val tickets = mutableMapOf<String, Ticket>()
    private val batches = mutableMapOf<String, Batch>()
    private val logUploads = mutableMapOf<String, Long>()
    private var seq = 0L
    private val ok = mapOf("success" to true)
    private val public = setOf("/ticket-types", "/faqs", "/legal-documents", "/auth/captcha", "/auth/login",
        "/auth/register", "/auth/verification-codes", "/auth/password/reset")
    private val routes = mutableListOf<Triple<String, Regex, Call.() -> Any?>>()

    private fun route(method: String, path: String, handle: Call.() -> Any?) {
        routes += Triple(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), handle)
    }

    private fun nextId(prefix: String) = "$prefix${++seq}"
    private fun seedList(name: String) = seed[name] as List<Map<String, Any?>>
    private fun ticketJson(t: Ticket) = mapOf("ticketId" to t.id, "typeId" to t.typeId, "title" to t.title, "status" to t.status)
    private fun message(content: String) = mapOf("messageId" to nextId("m"), "content" to content)
    private fun slot(id: String) = mapOf("attachmentId" to id, "uploadUrl" to "$url/uploads/$id?signature=${UUID.randomUUID()}")
    private fun logSlot(id: String) = mapOf("uploadId" to id, "uploadUrl" to "$url/logs/$id?signature=${UUID.randomUUID()}")
    private fun grant(u: User) = mapOf("allowed" to (u.logsCompleted < (seed["clientLogLimit"] as Double)))
    private fun emailTaken(email: String) = users.values.any { it.email == email }

    private fun userJson(u: User) = mapOf(
        "id" to u.id, "email" to u.email, "userName" to u.email.substringBefore('@'), "emailVerified" to u.emailVerified,
        "inviteCode" to u.inviteCode, "boundInviteCode" to u.boundInviteCode,
        "channelWebsiteUrl" to seed["channelWebsiteUrl"], "shareText" to "${seed["shareText"]}${u.inviteCode}",
    )

    private fun session(u: User) = mapOf("token" to UUID.randomUUID().toString().also { tokens[it] = u.id }, "user" to userJson(u))

    private fun delete(u: User): Map<String, Boolean> {
        users.remove(u.id)
        tokens.values.removeAll { it == u.id }
        return ok
    }

    init {
        route("GET", "/ticket-types") { mapOf("items" to seed["ticketTypes"]) }
        route("GET", "/tickets") { page(tickets.values.filter { it.userId == me.id }.map(::ticketJson)) }
        route("POST", "/tickets") {
            val typeId = str("typeId")
            if (seedList("ticketTypes").none { it["id"] == typeId }) throw Fail(404, "unknown ticket type")
            val ticket = Ticket(nextId("t"), me.id, typeId, str("title")).also { tickets[it.id] = it }
            ticket.messages += message(str("content"))
            mapOf("ticketId" to ticket.id)
        }
        route("GET", "/tickets/{ticketId}") {
            val ticket = ticket()
            val end = query["beforeMessageId"]?.let { id ->
                ticket.messages.indexOfFirst { it["messageId"] == id }.takeIf { it >= 0 } ?: throw Fail(404, "unknown message")
            } ?: ticket.messages.size
            val from = maxOf(0, end - (query["pageSize"]?.toInt() ?: 50))
            mapOf("ticket" to ticketJson(ticket), "messages" to ticket.messages.subList(from, end), "hasMore" to (from > 0))
        }
        route("POST", "/tickets/{ticketId}/replies") {
            val ticket = ticket()
            if (ticket.status == "closed") throw Fail(409, "ticket is closed")
            val reply = message(str("content")).also { ticket.messages += it }
            mapOf("messageId" to reply["messageId"])
        }
        route("POST", "/tickets/{ticketId}/close") { ticketJson(ticket().apply { status = "closed" }) }
        route("POST", "/tickets/{ticketId}/uploads") {
            val ids = (body["files"] as List<*>).map { nextId("a") }
            val batch = Batch(nextId("b"), ticket().id, ids).also { batches[it.id] = it }
            mapOf("batchId" to batch.id, "attachments" to ids.map(::slot))
        }
        route("POST", "/tickets/{ticketId}/uploads/{batchId}/{attachmentId}/resign") {
            slot(groups[2].takeIf { it in batch().attachmentIds } ?: throw Fail(404, "unknown attachment"))
        }
        route("POST", "/tickets/{ticketId}/uploads/{batchId}/complete-initial") {
            val batch = batch()
            if (!batch.attachmentIds.containsAll(body["attachmentIds"] as List<*>)) throw Fail(404, "unknown attachment")
            batch.status = "completed"
            mapOf("batchId" to batch.id, "status" to batch.status)
        }
        route("GET", "/notifications") { page(seedList("notifications")) }
        route("GET", "/notifications/{notificationId}") {
            seedList("notifications").find { it["notificationId"] == groups[0] } ?: throw Fail(404, "unknown notification")
        }
        route("GET", "/faqs") { page(seedList("faqs")) }
        route("GET", "/auth/captcha") {
            val (a, b) = List(2) { (1..9).random() }
            mapOf("captchaId" to nextId("c").also { captchas[it] = "${a + b}" }, "question" to "$a + $b")
        }
        route("POST", "/auth/login") {
            (body["captchaId"] as String?)?.let { if (captchas.remove(it) != body["captchaAnswer"]) throw Fail(400, "wrong captcha") }
            val user = users.values.find { it.email == str("email") && it.password == str("password") }
                ?: throw Fail(400, "wrong email or password")
            user.devices += mapOf("id" to ++seq, "name" to (body["deviceName"] as String?).orEmpty().ifBlank { "unknown" })
            session(user)
        }
        route("POST", "/auth/register") {
            if (emailTaken(str("email"))) throw Fail(409, "email already registered")
            session(User(++seq, str("email"), str("password")).also { users[it.id] = it })
        }
        route("POST", "/auth/verification-codes") {
            val email = str("email")
            codes[email] = "%06d".format((0..999_999).random())
            println("[stand-in] verification code for $email: ${codes[email]}")
            mapOf("sentTo" to email)
        }
        route("POST", "/auth/password/reset") {
            val user = users.values.find { it.email == str("email") } ?: throw Fail(404, "unknown email")
            takeCode(user.email)
            user.password = str("newPassword")
            ok
        }
        route("GET", "/users/me") { userJson(me) }
        route("GET", "/client-log-upload-grant") { grant(me) }
        route("POST", "/client-log-uploads") {
            if (grant(me)["allowed"] != true) throw Fail(403, "no client log upload allowed now")
            logSlot(nextId("l").also { logUploads[it] = me.id })
        }
        route("POST", "/client-log-uploads/{uploadId}/resign") { logSlot(logUpload()) }
        route("POST", "/client-log-uploads/{uploadId}/complete") {
            logUploads.remove(logUpload())
            me.logsCompleted++
            grant(me)
        }
        route("GET", "/legal-documents") {
            (seed["legalDocuments"] as Map<*, *>)[query["channelCode"]] ?: throw Fail(404, "unknown channel")
        }
        route("DELETE", "/users/me") {
            checkPassword(str("password"))
            delete(me)
        }
        route("POST", "/users/me/email") {
            val email = str("newEmail")
            val used = me.profileChanges["email"] ?: 0
            if (used >= limit) throw Fail(429, "no email changes left")
            if (emailTaken(email)) throw Fail(409, "email already registered")
            takeCode(email)
            me.profileChanges["email"] = used + 1
            me.email = email
            me.emailVerified = true
            userJson(me)
        }
        route("POST", "/auth/email/verify") {
            takeCode(me.email)
            me.emailVerified = true
            userJson(me)
        }
        route("POST", "/users/me/password") {
            checkPassword(str("oldPassword"))
            me.password = str("newPassword")
            ok
        }
        route("POST", "/auth/account/delete") {
            takeCode(me.email)
            delete(me)
        }
        route("GET", "/users/me/devices") { page(me.devices) }
        route("DELETE", "/users/me/devices/{id}") {
            if (!me.devices.removeIf { it["id"] == groups[0].toLong() }) throw Fail(404, "unknown device")
            ok
        }
        route("POST", "/users/me/invite-code") {
            val code = str("inviteCode")
            if (me.boundInviteCode != null) throw Fail(409, "an invite code is already bound")
            if (code == me.inviteCode || users.values.none { it.inviteCode == code }) throw Fail(404, "unknown invite code")
            me.boundInviteCode = code
            mapOf("boundInviteCode" to code)
        }
        route("GET", "/users/me/profile-change-quota") {
            val field = query["field"] ?: throw Fail(400, "field is required")
            mapOf("field" to field, "remaining" to limit - (me.profileChanges[field] ?: 0), "limit" to limit)
        }
        route("GET", "/users/me/billing-policy") { seed["billingPolicy"] }
    }

    private fun dispatch(ex: HttpExchange): Any? {
        val path = ex.requestURI.path.removePrefix(ex.httpContext.path)
        for ((method, regex, handle) in routes) {
            val match = regex.matchEntire(path)?.takeIf { method == ex.requestMethod } ?: continue
            val user = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]?.let(users::get)
            if (user == null && path !in public) throw Fail(401, "sign in first")
            val query = ex.requestURI.rawQuery?.split('&')
                ?.associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }.orEmpty()
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) emptyMap() else json.fromJson(text) as Map<String, Any?>
            return Call(user, match.groupValues.drop(1), query, body).handle()
        }
        throw Fail(404, "no such call: ${ex.requestMethod} $path")
    }

    private fun send(ex: HttpExchange, status: Int, reply: Any?) {
        val bytes = json.toJson(reply).toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun start() = apply {
        http.createContext("/api/v1") { ex ->
            val (status, reply) = try {
                200 to mapOf("code" to 0, "message" to "ok", "data" to dispatch(ex))
            } catch (e: Fail) {
                (if (e.code == 401) 401 else 200) to mapOf("code" to e.code, "message" to e.message)
            } catch (e: Exception) {
                200 to mapOf("code" to 400, "message" to "bad request: $e")
            }
            send(ex, status, reply)
        }
        http.createContext("/auth-config") { send(it, 200, seed["authConfig"]) }
        http.start()
    }

    fun stop() = http.stop(0)
}

fun main(args: Array<String>) {
    val server = StandInServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("stand-in API server at ${server.url}/api/v1, auth configuration at ${server.url}/auth-config")
}
