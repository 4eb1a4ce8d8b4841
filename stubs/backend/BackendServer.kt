/*
 * Stand-in for the app's backend (not the real service): a small working server on loopback,
 * written from the Retrofit interfaces in api/users and the DTOs they return, on the JDK's
 * HttpServer with Gson. It serves the 47 endpoints those interfaces declare under "/1.0/", plus
 * the paths the app follows by URL (more/next links, pdf_url issue files with Range support,
 * cover and avatar images). State and catalogue live in BackendStore.
 *
 * Answers use the ApiResult envelope (success, data, errors, message, code, links, method,
 * action_required). Error codes: the app's ErrorCode values where one fits (401U0014 wrong
 * credentials, 422U0016 registration validation, 404U0358 bad verification link, 422U0077 bad
 * change-email link, 400U0179 profile email not verified, 404U0152 profile deleted, 400U0304 free
 * reading time ended, 403U0100 no plan chosen, 403U0200 no active subscription, 403U0700 guest must
 * register, 401E0004 external login failed); otherwise 401U0001 invalid or expired access token,
 * 401U0002 invalid refresh token, 422G0001 other validation errors (errors maps field to
 * messages), 404G0001 not found, 404D0001 unknown document, 402S0001 purchase not verified.
 *
 * Start: BackendServer.start(port = 0) returns the base URL ("http://127.0.0.1:<port>/1.0/");
 * BackendServer.launch gives the server object, whose setSubscription/setTrial/addSocialAccount
 * calls are for tests; main() runs it alone: java -cp <classpath> stubs.backend.BackendServer [port].
 */
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

class ApiFailure(
    val status: Int, val code: String, override val message: String,
    val errors: Map<String, List<String>>? = null, val actionRequired: String? = null,
) : RuntimeException(message)

class Answer(
    val data: Any?, val status: Int = 200, val message: String = "OK", val links: Any? = null,
    val actionRequired: String? = null, val cookie: String? = null,
    val bytes: ByteArray? = null, val contentType: String = "application/json",
)

class Call(val exchange: HttpExchange, val params: Map<String, String>, val query: Map<String, String>, val body: JsonObject, val account: Account?) {
    val user get() = account!!
    fun string(name: String): String? = body[name]?.takeIf { it.isJsonPrimitive }?.asString
}

enum class Auth { NONE, OPTIONAL, USER, FILE }

class BackendServer private constructor(val store: BackendStore, port: Int) {
    private class Route(val method: String, val pattern: List<String>, val auth: Auth, val handler: (Call) -> Answer) {
        fun params(segs: List<String>): Map<String, String>? {
            if (segs.size != pattern.size) return null
            val params = mutableMapOf<String, String>()
            for ((p, s) in pattern.zip(segs)) {
                if (p.startsWith("{")) params[p.trim('{', '}')] = s else if (p != s) return null
            }
            return params
        }
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val baseUrl: String
    private val catalogue get() = store.catalogue
    private val routes = mutableListOf<Route>()

    private fun route(method: String, pattern: String, auth: Auth = Auth.USER, handler: (Call) -> Answer) {
        routes += Route(method, pattern.split('/'), auth, handler)
    }

    init {
        authRoutes(); userRoutes(); profileRoutes(); dataRoutes(); contentRoutes(); libraryRoutes(); searchRoutes(); fileRoutes()
        http.createContext("/") { handle(it) }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        http.start()
        baseUrl = "http://127.0.0.1:${http.address.port}/1.0/"
    }

    fun stop() = http.stop(0)

    // region test controls
    /** Gives the account (by e-mail) a subscription; status as the backend reports it (active, in_trial, non_renewing, cancelled). */
    fun setSubscription(email: String, planId: String, status: String = "active", seconds: Long = 30L * 24 * 3600) = synchronized(store) {
        val account = store.account(email) ?: error("no account $email")
        val now = System.currentTimeMillis()
        account.subscription = Subscription(planId, status, now, now + seconds * 1000, "android")
    }

    /** A trial: for a registered account (by e-mail) an in_trial subscription, for a guest (by device uuid) reading time in seconds. */
    fun setTrial(emailOrUuid: String, seconds: Long) = synchronized(store) {
        val guest = store.accounts.find { it.guestUuid == emailOrUuid }
        if (guest != null) guest.trialSeconds = seconds else setSubscription(emailOrUuid, "fenrivex_news_plus_eur", "in_trial", seconds)
    }

    /** Links a social provider's token to an account (created if missing, e-mail verified), as the provider would vouch for it. */
    fun addSocialAccount(provider: String, token: String, email: String) = synchronized(store) {
        val account = store.account(email) ?: store.createAccount(email, null).also { it.emailVerifiedAt = timestamp(System.currentTimeMillis()) }
        store.socialAccounts["$provider:$token"] = account.id
    }

    fun mailbox(email: String): List<String> = synchronized(store) { store.mailbox[email.lowercase()].orEmpty().toList() }
    fun events(): List<JsonObject> = synchronized(store) { store.events.toList() }
    fun downloads(deviceToken: String): Map<Long, Set<String>> = synchronized(store) { store.downloads[deviceToken].orEmpty().mapValues { it.value.toSet() } }
    // endregion

    // region dispatch
    private fun handle(ex: HttpExchange) {
        val method = ex.requestMethod.uppercase()
        val answer = try {
            val raw = ex.requestURI.rawPath
            if (!raw.startsWith("/1.0/")) throw ApiFailure(404, "404G0001", "Not found.")
            val segs = raw.removePrefix("/1.0/").split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
            val matching = routes.mapNotNull { r -> r.params(segs)?.let { r to it } }
            if (matching.isEmpty()) throw ApiFailure(404, "404G0001", "Not found.")
            val (route, params) = matching.find { it.first.method == (if (method == "HEAD") "GET" else method) }
                ?: throw ApiFailure(405, "405G0001", "Method not allowed.")
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
            val body = try {
                if (text.isEmpty()) JsonObject() else gson.fromJson(text, JsonElement::class.java).let {
                    if (it.isJsonPrimitive && it.asJsonPrimitive.isString) gson.fromJson(it.asString, JsonObject::class.java) else it.asJsonObject
                }
            } catch (e: Exception) {
                throw ApiFailure(400, "400G0001", "The request body is not valid JSON.")
            }
            synchronized(store) {
                val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }
                val account = store.accountForAccessToken(bearer)
                    ?: if (route.auth == Auth.FILE) store.accountForCookie(ex.requestHeaders.getFirst("Cookie")) else null
                if ((route.auth == Auth.USER || route.auth == Auth.FILE) && account == null) throw ApiFailure(401, "401U0001", "Unauthenticated.")
                route.handler(Call(ex, params, query, body, account))
            }
        } catch (f: ApiFailure) {
            Answer(null, f.status, f.message, actionRequired = f.actionRequired, bytes = envelope(false, null, f.message, f.code, method, null, f.errors, f.actionRequired))
        } catch (e: Exception) {
            Answer(null, 500, bytes = envelope(false, null, "Server error: $e", "500G0001", method, null, null, null))
        }
        try {
            send(ex, method, answer)
        } finally {
            ex.close()
        }
    }

    private fun envelope(success: Boolean, data: Any?, message: String, code: String, method: String, links: Any?, errors: Any?, actionRequired: String?): ByteArray =
        gson.toJson(linkedMapOf(
            "success" to success, "data" to data, "errors" to errors, "message" to message, "code" to code,
            "links" to links, "method" to method, "action_required" to actionRequired,
        )).toByteArray(Charsets.UTF_8)

    private fun send(ex: HttpExchange, method: String, answer: Answer) {
        var bytes = answer.bytes ?: envelope(true, answer.data, answer.message, answer.status.toString(), method, answer.links, null, answer.actionRequired)
        var status = answer.status
        ex.responseHeaders.add("Content-Type", answer.contentType)
        answer.cookie?.let { ex.responseHeaders.add("Set-Cookie", "fenrivex_session=$it; Path=/; HttpOnly") }
        if (answer.contentType != "application/json") {
            ex.responseHeaders.add("Accept-Ranges", "bytes")
            val range = ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
            if (range != null && status == 200) {
                val total = bytes.size
                val (a, b) = range.destructured
                val start = if (a.isEmpty()) (total - (b.toIntOrNull() ?: 0)).coerceAtLeast(0) else a.toInt()
                val end = if (a.isEmpty() || b.isEmpty()) total - 1 else minOf(b.toInt(), total - 1)
                if (start >= total || start > end) {
                    ex.responseHeaders.add("Content-Range", "bytes */$total")
                    ex.sendResponseHeaders(416, -1)
                    return
                }
                ex.responseHeaders.add("Content-Range", "bytes $start-$end/$total")
                bytes = bytes.copyOfRange(start, end + 1)
                status = 206
            }
        }
        if (method == "HEAD") {
            ex.responseHeaders.add("Content-Length", bytes.size.toString())
            ex.sendResponseHeaders(status, -1)
        } else {
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun invalid(errors: Map<String, List<String>>, code: String = "422G0001"): Nothing =
        throw ApiFailure(422, code, errors.values.first().first(), errors)

    private fun require(call: Call, vararg names: String, code: String = "422G0001"): Map<String, String> {
        val missing = names.filter { call.string(it).isNullOrBlank() }
        if (missing.isNotEmpty()) invalid(missing.associateWith { listOf("The ${it.replace('_', ' ')} field is required.") }, code)
        return names.associateWith { call.string(it)!!.trim() }
    }

    private fun validEmail(s: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(s)
    private fun notFound(): Nothing = throw ApiFailure(404, "404G0001", "Not found.")
    private fun issue(hash: String?): Issue = hash?.let { catalogue.issue(it) } ?: throw ApiFailure(404, "404D0001", "The document was not found.")
    private fun group(id: Long?): Group = id?.let { catalogue.group(it) } ?: notFound()
    private fun now() = System.currentTimeMillis()
    // endregion

    // region views
    private fun shareBase(language: String) = "https://www.publisher.example/news/$language/"

    private fun covers(key: String) = linkedMapOf(
        "thumb" to image(key, "thumb"), "small" to image(key, "small"), "medium" to image(key, "medium"), "large" to image(key, "large"),
    )

    private fun image(key: String, size: String): Map<String, Any> {
        val (w, h) = SIZES.getValue(size)
        return linkedMapOf("width" to w, "height" to h, "url" to "${baseUrl}images/$key-$size.png")
    }

    private fun topics(ids: List<Long>) = catalogue.rubrics.flatMap { it.getAsJsonArray("topics").map { t -> t.asJsonObject } }.filter { it["id"].asLong in ids }

    private fun rubricJson(r: JsonObject) = linkedMapOf(
        "id" to r["id"].asLong, "name" to r["name"].asString, "color" to r["color"].asString, "ancestors" to emptyList<Any>(),
        "children" to emptyList<Any>(), "topics" to r["topics"], "main_rubric" to r["main_rubric"]?.asBoolean,
    )

    private fun groupJson(g: Group, profile: Profile?) = linkedMapOf(
        "id" to g.id, "name" to g.name, "is_following" to store.isFollowing(profile, g), "is_hidden" to store.isHidden(profile, g),
        "covers" to covers("group-${g.id}"), "readable" to true, "limited_edition" to null, "topics" to topics(g.topics),
        "share_link" to shareBase(g.language) + "${g.kind}/${g.slug}",
    )

    private fun docJson(i: Issue, account: Account?, profile: Profile?): Map<String, Any?> {
        val g = i.group
        return linkedMapOf(
            "read_action_required" to account?.let { store.accessCode(it) }, "id" to i.hash, "created_at" to i.releasedAt, "updated_at" to i.releasedAt,
            "cover" to image("doc-${i.hash}", "medium")["url"], "width" to Pdf.WIDTH, "height" to Pdf.HEIGHT, "orientation" to "portrait",
            "released_at" to i.releasedAt, "publisher" to linkedMapOf("id" to g.id, "firstname" to null, "lastname" to null, "company" to g.publisher),
            "rubrics" to g.rubrics.mapNotNull { catalogue.rubric(it) }.map(::rubricJson), "categories" to emptyList<Any>(),
            "language" to catalogue.languages[g.language], "country" to g.country, "title" to i.title, "description" to i.description,
            "pages" to i.pages.size, "filesize" to i.pdf.size,
            "type" to if (g.kind == "newspaper") linkedMapOf("id" to 2, "name" to "Newspaper", "icon_name" to "newspaper") else linkedMapOf("id" to 1, "name" to "Magazine", "icon_name" to "book-open"),
            "group" to groupJson(g, profile), "covers" to covers("doc-${i.hash}"), "is_favorite" to (profile?.favorites?.contains(i.hash) == true),
            "bookmarks" to profile?.bookmarks?.get(i.hash)?.toList().orEmpty(), "share_link" to shareBase(g.language) + "issue/${i.hash}",
            "pdf_url" to "${baseUrl}files/${i.hash}.pdf", "elements_target_page_max_width" to Pdf.WIDTH, "elements_target_page_max_height" to Pdf.HEIGHT,
        )
    }

    private fun slug(title: String) = title.lowercase().replace(Regex("[^a-z0-9]+"), "-")

    private fun documentList(
        id: Long, type: String, title: String, issues: List<Issue>, call: Call, more: String?, group: Group? = null, rubric: JsonObject? = null,
    ): Map<String, Any?> {
        val profile = call.account?.profile(null)
        return linkedMapOf(
            "id" to id, "slug" to (group?.slug ?: slug(title)), "type" to type, "presentation" to "carousel",
            "title" to title, "name" to title, "subtitle" to group?.publisher,
            "is_following" to (group != null && store.isFollowing(profile, group)), "is_hidden" to (group != null && store.isHidden(profile, group)),
            "more" to linkedMapOf("hide" to (more == null), "link" to more, "link_color" to null, "arrow_color" to null),
            "items" to issues.map { docJson(it, call.account, profile) }, "color" to (rubric?.get("color")?.asString ?: group?.color),
            "children" to emptyList<Any>(), "topics" to (rubric?.get("topics") ?: group?.let { topics(it.topics) } ?: emptyList<Any>()), "readable" to true,
            "background_color" to linkedMapOf("light" to "#FFFFFF", "dark" to "#121212"), "font_color" to linkedMapOf("light" to "#000000", "dark" to "#FFFFFF"),
            "subtitle_color" to null, "icon_url" to null, "share_link" to group?.let { shareBase(it.language) + "${it.kind}/${it.slug}" }, "limited_editions" to null,
        )
    }

    private fun profileJson(a: Account, p: Profile) = linkedMapOf(
        "id" to p.id, "name" to p.name, "push_notification" to p.pushNotification, "email_notification" to p.emailNotification,
        "email" to p.email, "email_verified_at" to p.emailVerifiedAt, "gender" to p.gender, "birth_year" to p.birthYear,
        "language" to p.language?.let { catalogue.languages[it] }, "avatar" to p.avatar?.let { linkedMapOf("name" to it, "url" to "${baseUrl}images/avatar-$it.png") },
        "is_active" to (p.id == a.activeProfileId), "default" to p.isDefault, "locations" to p.locations, "badge" to null,
    )

    private fun userJson(a: Account) = linkedMapOf(
        "id" to a.id, "email" to a.email, "firstname" to a.firstName, "lastname" to a.lastName, "address" to a.address, "zip" to a.zip,
        "city" to a.city, "country" to a.country, "profiles" to a.profiles.map { profileJson(a, it) },
        "subscription" to a.subscription?.let { s ->
            linkedMapOf(
                "id" to "sub_${a.id}", "name" to catalogue.plans.map { it.asJsonObject }.find { it["plan_id"].asString == s.planId }?.get("name")?.asString,
                "status" to s.status, "plan_id" to s.planId, "startdate" to timestamp(s.startedAt), "current_term_end" to timestamp(s.termEnd), "payment_method" to s.paymentMethod,
            )
        },
        "limited_editions" to emptyList<Any>(), "user_deletion_jobs" to emptyList<Any>(),
        "roles" to listOf(linkedMapOf("name" to if (a.isGuest) "guest" else "user", "guard_name" to "users")), "payment_process" to null,
    )

    /** One page of items (20 a page, ?page=n) and the links to the others. */
    private fun <T> page(call: Call, items: List<T>, size: Int = 20): Pair<List<T>, Map<String, String?>> {
        val page = call.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val last = maxOf(1, (items.size + size - 1) / size)
        fun link(n: Int): String {
            val q = (call.query - "page" + ("page" to n.toString())).entries.joinToString("&") { (k, v) -> if (v.isEmpty() && k == "light") k else "${enc(k)}=${enc(v)}" }
            return baseUrl + call.exchange.requestURI.rawPath.removePrefix("/1.0/") + "?" + q
        }
        val links = linkedMapOf("first" to link(1), "last" to link(last), "prev" to if (page > 1) link(page - 1) else null, "next" to if (page < last) link(page + 1) else null)
        return items.drop((page - 1) * size).take(size) to links
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun authAnswer(account: Account, status: Int = 200): Answer {
        val (access, refresh) = store.issueTokens(account)
        return Answer(
            linkedMapOf("access_token" to access.value, "expires_in" to store.accessTokenSeconds, "refresh_token" to refresh.value),
            status, cookie = account.cookie,
        )
    }

    /** Answers for the content the account may open, with the session cookie when it may read and what it must do first when not. */
    private fun content(call: Call, data: Any?, links: Any? = null): Answer {
        val code = call.account?.let { store.accessCode(it) }
        return Answer(data, links = links, actionRequired = code, cookie = if (code == null) call.account?.cookie else null)
    }
    // endregion

    // region auth
    private fun authRoutes() {
        route("POST", "auth/mobile/access", Auth.NONE) { call ->
            val uuid = call.string("uuid") ?: call.body.entrySet().firstOrNull { it.value.isJsonPrimitive }?.value?.asString
            if (uuid.isNullOrBlank()) invalid(mapOf("uuid" to listOf("The uuid field is required.")))
            authAnswer(store.accounts.find { it.guestUuid == uuid } ?: store.createAccount("", null, uuid))
        }
        route("POST", "users/auth", Auth.NONE) { call ->
            val f = require(call, "email", "password")
            if (!validEmail(f.getValue("email"))) invalid(mapOf("email" to listOf("The email must be a valid email address.")))
            val account = store.account(f.getValue("email"))
            if (account == null || !store.checkPassword(account, f.getValue("password")))
                throw ApiFailure(401, "401U0014", "These credentials do not match our records.")
            authAnswer(account)
        }
        route("POST", "refresh", Auth.NONE) { call ->
            val token = call.string("refresh_token")?.let { store.refreshTokens[it] }
            val account = token?.takeIf { it.expiresAt > now() }?.let { store.accountById(it.accountId) }
                ?: throw ApiFailure(401, "401U0002", "The refresh token is invalid.")
            store.refreshTokens.remove(token.value)
            authAnswer(account)
        }
        route("POST", "users/logout", Auth.NONE) { call ->
            val token = call.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
            store.accountForAccessToken(token)?.let { it.cookie = null }
            store.accessTokens.remove(token)
            Answer(null, message = "Logged out.")
        }
        route("POST", "guests/mobile/register", Auth.OPTIONAL) { call ->
            val email = call.string("email")?.trim().orEmpty()
            val password = call.string("password").orEmpty()
            val country = call.string("country")?.trim().orEmpty()
            val terms = listOf("terms", "terms_confirmed", "termsConfirmed").firstNotNullOfOrNull { call.body[it]?.takeIf { e -> e.isJsonPrimitive } }
                ?.let { it.asString == "true" || it.asString == "1" } ?: false
            val errors = linkedMapOf<String, List<String>>()
            when {
                email.isEmpty() -> errors["email"] = listOf("The email field is required.")
                !validEmail(email) -> errors["email"] = listOf("The email must be a valid email address.")
                store.account(email) != null -> errors["email"] = listOf("The email has already been taken.")
            }
            if (password.length < 8) errors["password"] = listOf("The password must be at least 8 characters.")
            if (catalogue.countries.none { it.asJsonObject["iso"].asString.equals(country, ignoreCase = true) }) errors["country"] = listOf("The selected country is invalid.")
            if (!terms) errors["terms"] = listOf("The terms must be accepted.")
            if (errors.isNotEmpty()) invalid(errors, "422U0016")
            val account = store.createAccount(email, password)
            account.country = country.uppercase()
            call.account?.takeIf { it.isGuest }?.profile(null)?.let { guest ->
                val p = account.profiles.first()
                p.follows += guest.follows; p.hidden += guest.hidden; p.favorites += guest.favorites; p.bookmarks += guest.bookmarks
            }
            val token = store.randomToken(16)
            store.emailVerifyTokens[token] = account.id
            store.sendMail(email, shareBase("en") + "email/verify/${account.id}/$token")
            authAnswer(account, 201)
        }
        route("GET", "users/mobile/{provider}/callback", Auth.NONE) { call ->
            val provider = call.params.getValue("provider")
            if (provider !in listOf("google", "facebook", "linkedin")) notFound()
            val token = call.query["access_token"]?.takeIf { it.isNotBlank() } ?: call.query["code"]?.takeIf { it.isNotBlank() }
                ?: invalid(mapOf("access_token" to listOf("The access token field is required.")))
            val account = store.socialAccounts["$provider:$token"]?.let { store.accountById(it) }
                ?: throw ApiFailure(401, "401E0004", "Login with the external account failed.")
            authAnswer(account)
        }
        route("GET", "users/init") { call -> Answer(linkedMapOf("config" to catalogue.config), actionRequired = store.accessCode(call.user)) }
        route("POST", "auth/init/state") { call ->
            val type = call.string("type")
            if (type != "counter_start" && type != "counter_stop") invalid(mapOf("type" to listOf("The selected type is invalid.")))
            val a = call.user
            val now = now()
            val remaining = if (a.isGuest) {
                val left = store.guestSecondsLeft(a, now)
                if (type == "counter_start") {
                    if (left <= 0) throw ApiFailure(400, "400U0304", "The free trial has ended.")
                    if (a.counterStartedAt == null) a.counterStartedAt = now
                } else if (a.counterStartedAt != null) {
                    a.trialSeconds = left.coerceAtLeast(0); a.counterStartedAt = null
                }
                left.coerceAtLeast(0)
            } else {
                if (store.accessCode(a) != null) throw ApiFailure(400, "400U0304", "The free trial has ended.")
                (a.subscription!!.termEnd - now) / 1000
            }
            Answer(linkedMapOf("remaining_time" to remaining))
        }
    }
    // endregion

    // region user
    private fun userRoutes() {
        route("GET", "users") { call -> Answer(userJson(call.user)) }
        route("PUT", "users") { call ->
            val a = call.user
            val errors = linkedMapOf<String, List<String>>()
            listOf("firstname", "lastname", "address", "city").forEach { if ((call.string(it)?.length ?: 0) > 255) errors[it] = listOf("The $it may not be greater than 255 characters.") }
            call.string("zip")?.takeIf { it.isNotEmpty() && !Regex("[A-Za-z0-9 -]{3,10}").matches(it) }?.let { errors["zip"] = listOf("The zip format is invalid.") }
            if (errors.isNotEmpty()) invalid(errors)
            a.firstName = call.string("firstname"); a.lastName = call.string("lastname"); a.address = call.string("address")
            a.zip = call.string("zip"); a.city = call.string("city")
            Answer(userJson(a))
        }
        route("PUT", "users/change-password") { call ->
            val f = require(call, "password", "new_password", "new_password_confirmation")
            val a = call.user
            if (!store.checkPassword(a, f.getValue("password"))) invalid(mapOf("password" to listOf("The password is incorrect.")))
            if (f.getValue("new_password").length < 8) invalid(mapOf("new_password" to listOf("The new password must be at least 8 characters.")))
            if (f["new_password"] != f["new_password_confirmation"]) invalid(mapOf("new_password" to listOf("The new password confirmation does not match.")))
            a.passwordHash = store.hashPassword(f.getValue("new_password"))
            Answer(null, message = "The password was changed.")
        }
        route("POST", "users/reset-email") { call ->
            val f = require(call, "email", "new_email", "new_email_confirmation")
            val a = call.user
            if (!f.getValue("email").equals(a.email, ignoreCase = true)) invalid(mapOf("email" to listOf("The email does not match your account.")))
            val newEmail = f.getValue("new_email")
            when {
                !validEmail(newEmail) -> invalid(mapOf("new_email" to listOf("The new email must be a valid email address.")))
                store.account(newEmail) != null -> invalid(mapOf("new_email" to listOf("The new email has already been taken.")))
                newEmail != f["new_email_confirmation"] -> invalid(mapOf("new_email" to listOf("The new email confirmation does not match.")))
            }
            val token = store.randomToken(16)
            store.emailChangeTokens[token] = a.id to newEmail
            store.sendMail(newEmail, shareBase("en") + "email/change/$token")
            Answer(null, message = "A confirmation link was sent to $newEmail.")
        }
        route("GET", "users/reset-email/{token}", Auth.OPTIONAL) { call ->
            val (id, newEmail) = store.emailChangeTokens.remove(call.params["token"]) ?: throw ApiFailure(422, "422U0077", "The change email code is invalid.")
            val a = store.accountById(id) ?: throw ApiFailure(422, "422U0077", "The change email code is invalid.")
            a.email = newEmail; a.emailVerifiedAt = timestamp(now())
            Answer(null, message = "The email was changed.")
        }
        route("GET", "users/email/verify/{id}/{token}", Auth.OPTIONAL) { call ->
            val id = store.emailVerifyTokens[call.params["token"]]
            if (id == null || id.toString() != call.params["id"])
                throw ApiFailure(404, "404U0358", "The email verification code is invalid.", mapOf("id" to listOf("The verification link is invalid.")))
            store.emailVerifyTokens.remove(call.params["token"])
            store.accountById(id)?.emailVerifiedAt = timestamp(now())
            Answer(null, message = "The email was verified.")
        }
        route("GET", "users/email/resend") { call ->
            val a = call.user
            if (a.isGuest || a.emailVerifiedAt != null) invalid(mapOf("email" to listOf("The email address is already verified.")))
            val token = store.randomToken(16)
            store.emailVerifyTokens[token] = a.id
            store.sendMail(a.email, shareBase("en") + "email/verify/${a.id}/$token")
            Answer(null, message = "A verification link was sent.")
        }
        route("PUT", "users/subscriptions") { call ->
            val f = require(call, "method", "plan_id")
            if (f["method"] != "reactivate") invalid(mapOf("method" to listOf("The selected method is invalid.")))
            if (catalogue.plans.none { it.asJsonObject["plan_id"].asString == f["plan_id"] }) invalid(mapOf("plan_id" to listOf("The selected plan id is invalid.")))
            val s = call.user.subscription
            if (s == null || s.status != "non_renewing" || s.termEnd <= now()) throw ApiFailure(403, "403U0200", "There is no subscription to reactivate.")
            s.status = "active"; s.planId = f.getValue("plan_id")
            Answer(null, message = "The subscription was reactivated.")
        }
        route("POST", "purchase") { call ->
            require(call, "transactionReceipt", "productId", "transactionId", "packageName")
            throw ApiFailure(402, "402S0001", "The purchase could not be verified.")
        }
        route("DELETE", "users/delete") { call ->
            val a = call.user
            store.revokeTokens(a.id)
            store.accounts.remove(a)
            store.deletedAccounts += a.id
            Answer(null, message = "The account was deleted.")
        }
        route("POST", "users/track") { call -> track(call.user, call.body, null); Answer(null) }
        route("POST", "users/track/batch") { call ->
            val device = call.string("device_token")
            val tracks = call.body.getAsJsonArray("tracks") ?: invalid(mapOf("tracks" to listOf("The tracks field is required.")))
            tracks.forEach { t ->
                try {
                    track(call.user, t.asJsonObject, device)
                } catch (f: ApiFailure) {
                    store.events += t.asJsonObject.deepCopy().apply { addProperty("rejected", f.code) }
                }
            }
            Answer(null, message = "${tracks.size()} events received.")
        }
        route("GET", "users/downloads/{device_token}") { call ->
            val a = call.user
            val byProfile = store.downloads[call.params.getValue("device_token")].orEmpty()
            Answer(a.profiles.map { p ->
                val issues = byProfile[p.id].orEmpty().mapNotNull { catalogue.issue(it) }
                profileJson(a, p) - "email_verified_at" - "locations" - "badge" + ("groups" to issues.groupBy { it.group }.map { (g, list) ->
                    linkedMapOf(
                        "id" to g.id, "name" to g.name, "is_following" to store.isFollowing(p, g), "covers" to covers("group-${g.id}"), "limited_edition" to null,
                        "documents" to list.map { i ->
                            docJson(i, a, p).filterKeys { it in DOWNLOAD_KEYS }
                        },
                    )
                })
            })
        }
    }

    /** Applies one tracked event to the profile's library or the device's downloads, and records it. */
    private fun track(a: Account, event: JsonObject, batchDevice: String?) {
        val type = event["type"]?.takeIf { it.isJsonPrimitive }?.asString ?: invalid(mapOf("type" to listOf("The type field is required.")))
        val profile = a.profile(event["profile_id"]?.takeIf { it.isJsonPrimitive }?.asLong)
            ?: throw ApiFailure(404, "404U0152", "The selected profile was deleted.")
        val hash = event["document_hash"]?.takeIf { it.isJsonPrimitive }?.asString
        val page = event["page"]?.takeIf { it.isJsonPrimitive }?.asInt
        val groupId = event["publication_group_id"]?.takeIf { it.isJsonPrimitive }?.asLong
        val device = event["device_token"]?.takeIf { it.isJsonPrimitive }?.asString ?: batchDevice
        when (type) {
            "document_bookmark_add" -> profile.bookmarks.getOrPut(issue(hash).hash) { java.util.TreeSet() } += page ?: invalid(mapOf("page" to listOf("The page field is required.")))
            "document_bookmark_remove" -> { profile.bookmarks[issue(hash).hash]?.remove(page); if (profile.bookmarks[hash].isNullOrEmpty()) profile.bookmarks.remove(hash) }
            "document_favorite_add" -> profile.favorites += issue(hash).hash
            "document_favorite_remove" -> profile.favorites -= issue(hash).hash
            "publication_group_follow" -> profile.follows += group(groupId).id
            "publication_group_unfollow" -> profile.follows -= group(groupId).id
            "publication_group_hide" -> profile.hidden += group(groupId).id
            "publication_group_visible" -> profile.hidden -= group(groupId).id
            "user_profile_select" -> {
                if (!profile.isDefault && !profile.email.isNullOrEmpty() && profile.emailVerifiedAt == null)
                    throw ApiFailure(400, "400U0179", "The profile email is not verified.")
                a.activeProfileId = profile.id
            }
            "document_download_start" -> store.downloads.getOrPut(device ?: invalid(mapOf("device_token" to listOf("The device token field is required.")))) { mutableMapOf() }
                .getOrPut(profile.id) { LinkedHashSet() } += issue(hash).hash
            "document_download_remove", "document_download_delete_confirm", "document_download_cancel_confirm" ->
                device?.let { store.downloads[it]?.get(profile.id)?.remove(hash) }
        }
        store.events += event.deepCopy().apply { addProperty("account_id", a.id); addProperty("received_at", timestamp(now())) }
    }
    // endregion

    // region profiles
    private fun applyProfile(call: Call, a: Account, p: Profile) {
        val errors = linkedMapOf<String, List<String>>()
        val name = call.string("name")?.trim().orEmpty()
        val email = call.string("email")?.trim().orEmpty()
        val avatar = call.string("avatar").orEmpty()
        val language = call.string("language").orEmpty()
        val birthYear = call.string("birth_year").orEmpty()
        if (name.isEmpty()) errors["name"] = listOf("The name field is required.")
        else if (name.length > 30) errors["name"] = listOf("The name may not be greater than 30 characters.")
        if (email.isNotEmpty() && !validEmail(email)) errors["email"] = listOf("The email must be a valid email address.")
        if (avatar.isNotEmpty() && catalogue.avatars.none { it["name"].asString == avatar }) errors["avatar"] = listOf("The selected avatar is invalid.")
        if (language.isNotEmpty() && language !in catalogue.languages) errors["language"] = listOf("The selected language is invalid.")
        if (birthYear.isNotEmpty() && birthYear.toIntOrNull()?.takeIf { it in 1900..java.time.Year.now().value } == null) errors["birth_year"] = listOf("The birth year is invalid.")
        if (errors.isNotEmpty()) invalid(errors)
        p.name = name
        if (email != p.email.orEmpty()) {
            p.email = email.ifEmpty { null }; p.emailVerifiedAt = null
            if (email.isNotEmpty()) sendProfileMail(a, p)
        }
        p.avatar = avatar.ifEmpty { null }; p.language = language.ifEmpty { null }; p.birthYear = birthYear.ifEmpty { null }
        p.gender = call.string("gender")?.ifEmpty { null }
        p.pushNotification = call.body["push_notification"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        p.emailNotification = call.body["email_notification"]?.takeIf { it.isJsonPrimitive }?.asBoolean ?: false
        p.locations = call.body.getAsJsonArray("locations") ?: com.google.gson.JsonArray()
    }

    private fun sendProfileMail(a: Account, p: Profile) {
        val token = store.randomToken(16)
        store.profileEmailTokens[token] = a.id to p.id
        store.sendMail(p.email!!, shareBase("en") + "email/profile/change/$token")
    }

    private fun profileOf(call: Call): Profile = call.params["id"]?.toLongOrNull()?.let { call.user.profile(it) }
        ?: throw ApiFailure(404, "404U0152", "The selected profile was deleted.")

    private fun profileRoutes() {
        route("GET", "users/profiles") { call -> Answer(call.user.profiles.map { profileJson(call.user, it) }) }
        route("POST", "users/profiles") { call ->
            val a = call.user
            if (a.profiles.size >= 5) invalid(mapOf("name" to listOf("A maximum of 5 profiles is allowed.")))
            val p = Profile(store.newId(), isDefault = false)
            applyProfile(call, a, p)
            a.profiles += p
            Answer(a.profiles.map { profileJson(a, it) }, 201)
        }
        route("GET", "users/profiles/{id}") { call -> Answer(profileJson(call.user, profileOf(call))) }
        route("PUT", "users/profiles/{id}") { call ->
            applyProfile(call, call.user, profileOf(call))
            Answer(call.user.profiles.map { profileJson(call.user, it) })
        }
        route("DELETE", "users/profiles/{id}") { call ->
            val a = call.user
            val p = profileOf(call)
            if (p.isDefault) invalid(mapOf("id" to listOf("The default profile can't be deleted.")))
            a.profiles.remove(p)
            if (a.activeProfileId == p.id) a.activeProfileId = a.profiles.first().id
            store.downloads.values.forEach { it.remove(p.id) }
            Answer(a.profiles.map { profileJson(a, it) })
        }
        route("POST", "profiles/email/resend/{profile_id}") { call ->
            val p = call.params["profile_id"]?.toLongOrNull()?.let { call.user.profile(it) } ?: throw ApiFailure(404, "404U0152", "The selected profile was deleted.")
            if (p.email.isNullOrEmpty()) invalid(mapOf("email" to listOf("The profile has no email address.")))
            sendProfileMail(call.user, p)
            Answer(null, message = "A verification link was sent.")
        }
        route("GET", "profiles/reset-email/{token}", Auth.OPTIONAL) { call ->
            val (accountId, profileId) = store.profileEmailTokens.remove(call.params["token"])
                ?: throw ApiFailure(422, "422U0077", "The change email code is invalid.")
            store.accountById(accountId)?.profile(profileId)?.emailVerifiedAt = timestamp(now())
            Answer(null, message = "The profile email was verified.")
        }
    }
    // endregion

    // region reference data
    private fun dataRoutes() {
        route("GET", "datas/countries", Auth.NONE) { Answer(catalogue.countries) }
        route("GET", "datas/rubrics") { Answer(catalogue.rubrics.map(::rubricJson)) }
        route("GET", "datas/avatars") {
            Answer(catalogue.avatars.map { linkedMapOf("name" to it["name"].asString, "url" to "${baseUrl}images/avatar-${it["name"].asString}.png", "available" to it["available"].asBoolean) })
        }
        route("GET", "datas/plans") { Answer(catalogue.plans) }
        route("GET", "datas/app-translations", Auth.NONE) {
            val t = catalogue.translations.deepCopy()
            t.addProperty("hash", md5(catalogue.translations.toString()))
            Answer(t)
        }
    }
    // endregion

    // region lists and documents
    private fun visibleGroups(call: Call, kind: String? = null): List<Group> {
        val profile = call.account?.profile(null)
        return catalogue.groups.filter { (kind == null || it.kind == kind) && !store.isHidden(profile, it) }
    }

    private fun latest(groups: List<Group>) = groups.mapNotNull { it.issues.firstOrNull() }.sortedByDescending { it.releasedAt }

    private fun newspaperCategories() = catalogue.groups.mapNotNull { it.category }.distinct()

    /** A newspaper category's list id: 301 on, apart from the ids of rubrics, topics, groups and home lists. */
    private fun categoryId(category: String) = 301L + newspaperCategories().indexOf(category)

    /** The issues behind lists/{type}/{id}: a rubric, topic, publication group, newspaper category or a home list. */
    private fun publications(call: Call, type: String, id: String): Map<String, Any?> {
        val t = type.lowercase()
        // a newspaper category, given by its list id or by name
        val category = if (!t.startsWith("newspaper")) null
            else newspaperCategories().find { categoryId(it).toString() == id } ?: id.takeIf { it.toLongOrNull() == null }
        return when {
            t.startsWith("rubric") -> {
                val r = id.toLongOrNull()?.let { catalogue.rubric(it) } ?: catalogue.rubrics.find { slug(it["name"].asString) == id } ?: notFound()
                documentList(r["id"].asLong, type, r["name"].asString, latest(visibleGroups(call).filter { r["id"].asLong in it.rubrics }), call, null, rubric = r)
            }
            t.startsWith("topic") -> {
                val topicId = id.toLongOrNull() ?: notFound()
                val topic = topics(listOf(topicId)).firstOrNull() ?: notFound()
                documentList(topicId, type, topic["name"].asString, latest(visibleGroups(call).filter { topicId in it.topics }), call, null, rubric = catalogue.topicRubric(topicId))
            }
            category != null ->
                documentList(categoryId(category), type, category.replaceFirstChar { it.uppercase() }, latest(visibleGroups(call, "newspaper").filter { it.category == category }), call, null)
            t.contains("group") || t.contains("publication") || t.startsWith("magazine") || t.startsWith("newspaper") -> {
                val g = catalogue.groups.find { it.slug == id } ?: group(id.toLongOrNull())
                documentList(g.id, "publication-group", g.name, g.issues, call, null, group = g)
            }
            t == "home" && id == "latest" -> documentList(1, type, "Latest issues", latest(visibleGroups(call)), call, null)
            t == "home" && id == "following" -> {
                val profile = call.account?.profile(null)
                documentList(2, type, "Following", latest(catalogue.groups.filter { store.isFollowing(profile, it) }), call, null)
            }
            else -> notFound()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun paged(call: Call, list: Map<String, Any?>): Answer {
        val items = list["items"] as List<Any?>
        val limit = call.query["limit"]?.toIntOrNull()
        if (limit != null) return content(call, list + ("items" to items.take(limit.coerceAtLeast(0))))
        val (slice, links) = page(call, items)
        return content(call, list + ("items" to slice), links)
    }

    private fun contentRoutes() {
        route("GET", "lists/newspapers") { call ->
            val type = call.query["type"]
            if (type != null) paged(call, publications(call, "newspapers", type))
            else content(call, visibleGroups(call, "newspaper").mapNotNull { it.category }.distinct().map { c ->
                documentList(categoryId(c), "newspapers", c.replaceFirstChar { it.uppercase() }, latest(visibleGroups(call, "newspaper").filter { it.category == c }), call, "${baseUrl}lists/newspapers/$c")
            })
        }
        route("GET", "lists/{type}") { call ->
            val type = call.params.getValue("type")
            val rubricLists = catalogue.rubrics.mapNotNull { r ->
                val issues = latest(visibleGroups(call).filter { r["id"].asLong in it.rubrics })
                if (issues.isEmpty()) null else documentList(r["id"].asLong, "rubrics", r["name"].asString, issues, call, "${baseUrl}lists/rubrics/${r["id"].asLong}", rubric = r)
            }
            when (type) {
                "home" -> {
                    val profile = call.account?.profile(null)
                    val following = latest(catalogue.groups.filter { store.isFollowing(profile, it) })
                    content(call, listOfNotNull(
                        documentList(1, "home", "Latest issues", latest(visibleGroups(call)).take(10), call, "${baseUrl}lists/home/latest"),
                        if (following.isEmpty()) null else documentList(2, "home", "Following", following.take(10), call, "${baseUrl}lists/home/following"),
                    ) + rubricLists)
                }
                "rubrics", "magazines" -> content(call, rubricLists.filter { l -> (l["items"] as List<*>).isNotEmpty() })
                else -> notFound()
            }
        }
        route("GET", "lists/{type}/{id}") { call -> paged(call, publications(call, call.params.getValue("type"), call.params.getValue("id"))) }
        route("GET", "documents/{id}") { call -> document(call) }
        route("GET", "documents/{id}/details") { call -> details(call) }
    }

    /** The reader's document details: page count and sizes, and where its text, elements and thumbnail sheets lie. */
    private fun details(call: Call): Answer {
        val i = issue(call.params["id"])
        store.accessCode(call.user)?.let { throw ApiFailure(403, it, "Reading this document needs an active subscription.", actionRequired = it) }
        return Answer(linkedMapOf("pages" to i.pages.size, "details" to linkedMapOf(
            "base_path" to "${baseUrl}files/${i.hash}", "directories" to linkedMapOf("sprites" to "sprites"),
            "search_url" to "search.json", "elements_url" to "elements.json", "sprites" to listOf("sheet-0.png"),
            "page_sizes" to i.pages.map { linkedMapOf("width" to Pdf.WIDTH, "height" to Pdf.HEIGHT) },
        )))
    }

    private fun document(call: Call): Answer {
        val i = issue(call.params["id"])
        return content(call, docJson(i, call.user, call.user.profile(null)))
    }
    // endregion

    // region libraries
    private fun libraryItems(type: String, a: Account): List<Map<String, Any?>>? {
        val p = a.profile(null)
        fun groupItem(g: Group) = linkedMapOf(
            "id" to g.id.toString(), "hash" to null, "page" to null, "title" to g.name, "name" to g.name, "covers" to covers("group-${g.id}"),
            "images" to covers("group-${g.id}"), "document" to g.issues.firstOrNull()?.let { docJson(it, a, p) }, "group" to groupJson(g, p),
        )
        fun docItem(i: Issue, page: Int?) = linkedMapOf(
            "id" to if (page == null) i.hash else "${i.hash}-$page", "hash" to i.hash, "page" to page, "title" to i.title, "name" to i.group.name,
            "covers" to covers("doc-${i.hash}"), "images" to covers("doc-${i.hash}"), "document" to docJson(i, a, p), "group" to groupJson(i.group, p),
        )
        return when (type) {
            "follows" -> p?.follows?.reversed()?.mapNotNull { catalogue.group(it) }?.map(::groupItem)
            "hidden-titles", "hidden_titles" -> p?.hidden?.reversed()?.mapNotNull { catalogue.group(it) }?.map(::groupItem)
            "favorites" -> p?.favorites?.reversed()?.mapNotNull { catalogue.issue(it) }?.map { docItem(it, null) }
            "bookmarks" -> p?.bookmarks?.entries?.reversed()?.flatMap { (hash, pages) -> catalogue.issue(hash)?.let { i -> pages.map { docItem(i, it) } }.orEmpty() }
            else -> null
        }
    }

    private fun libraryList(type: String, items: List<Map<String, Any?>>, more: Boolean) = linkedMapOf(
        "type" to type.replace('-', '_'), "title" to LIBRARY_TITLES[type.replace('-', '_')], "subtitle" to "${items.size}",
        "more" to linkedMapOf("hide" to !more, "link" to "${baseUrl}libraries/${type.replace('_', '-')}", "link_color" to null, "arrow_color" to null),
        "items" to items,
    )

    private fun libraryRoutes() {
        route("GET", "libraries") { call ->
            val a = call.user
            if (call.query.containsKey("light")) {
                val p = a.profile(null)
                fun light(type: String, data: List<Map<String, Any?>>) = linkedMapOf("type" to type, "data" to data)
                content(call, linkedMapOf(
                    "follows" to light("follows", p?.follows?.map { linkedMapOf("id" to it, "hash" to null, "group_id" to it) }.orEmpty()),
                    "favorites" to light("favorites", p?.favorites?.mapNotNull { catalogue.issue(it) }?.map { linkedMapOf("id" to it.num, "hash" to it.hash, "group_id" to it.group.id) }.orEmpty()),
                    "hidden_titles" to light("hidden_titles", p?.hidden?.map { linkedMapOf("id" to it, "hash" to null, "group_id" to it) }.orEmpty()),
                ))
            } else {
                content(call, listOf("follows", "favorites", "bookmarks", "hidden-titles").map { t ->
                    val items = libraryItems(t, a).orEmpty()
                    libraryList(t, items.take(10), items.size > 10)
                })
            }
        }
        route("GET", "libraries/{type}") { call ->
            val type = call.params.getValue("type")
            val items = libraryItems(type, call.user) ?: notFound()
            val (slice, links) = page(call, items)
            content(call, listOf(libraryList(type, slice, false)), links)
        }
    }
    // endregion

    // region search
    private fun query(call: Call, min: Int = 1): String {
        val q = call.query["q"]?.trim().orEmpty()
        if (q.length < min) invalid(mapOf("q" to listOf(if (q.isEmpty()) "The q field is required." else "The q must be at least $min characters.")))
        return q
    }

    private fun mark(text: String, q: String): String = Regex(Regex.escape(q), RegexOption.IGNORE_CASE).replace(text) { "<em>${it.value}</em>" }

    private fun snippet(text: String, q: String): String {
        val at = text.indexOf(q, ignoreCase = true).coerceAtLeast(0)
        val from = (at - 60).coerceAtLeast(0)
        return (if (from > 0) "…" else "") + mark(text.substring(from, minOf(text.length, at + q.length + 60)), q)
    }

    private fun searchItem(call: Call, i: Issue, page: Int?, q: String, text: String?) = linkedMapOf(
        "id" to i.hash, "image" to image("doc-${i.hash}", "medium")["url"], "title" to i.title, "page" to page,
        "highlights" to linkedMapOf("group_name" to listOf(mark(i.group.name, q)), "text" to listOfNotNull(text?.let { snippet(it, q) } ?: mark(i.description, q))),
        "read_action_required" to call.account?.let { store.accessCode(it) }, "group" to linkedMapOf("id" to i.group.id, "name" to i.group.name, "limited_edition" to null),
        "covers" to covers("doc-${i.hash}"), "pdf_url" to "${baseUrl}files/${i.hash}.pdf", "filesize" to i.pdf.size,
    )

    private fun searchAnswer(call: Call, items: List<Map<String, Any?>>): Answer {
        val (slice, links) = page(call, items)
        return content(call, linkedMapOf("hits" to items.size, "items" to slice), links)
    }

    private fun searchRoutes() {
        route("GET", "search/publications") { call ->
            val q = query(call)
            val found = catalogue.issues.filter { i -> listOf(i.title, i.description, i.group.name, i.group.publisher).any { it.contains(q, ignoreCase = true) } }
            found.map { it.group.id }.distinct().forEach { store.groupSearchHits.merge(it, 1, Int::plus) }
            searchAnswer(call, found.map { searchItem(call, it, null, q, null) })
        }
        route("GET", "search/pages") { call ->
            val q = query(call)
            searchAnswer(call, catalogue.issues.flatMap { i ->
                i.pages.withIndex().filter { it.value.contains(q, ignoreCase = true) }.map { (n, text) -> searchItem(call, i, n + 1, q, text) }
            })
        }
        route("GET", "search/top-searches") { call ->
            val ranked = catalogue.groups.sortedByDescending { store.groupSearchHits[it.id] ?: 0 }
            Answer(ranked.mapIndexed { n, g -> linkedMapOf("id" to n + 1, "group" to groupJson(g, call.user.profile(null))) })
        }
        route("GET", "search/locations") { call ->
            val q = query(call, 2)
            Answer(catalogue.locations.filter { l ->
                listOf("locality", "zip", "region_1", "region_2", "region_display_name").any { l[it]?.takeIf { e -> !e.isJsonNull }?.asString?.startsWith(q, ignoreCase = true) == true }
            })
        }
        route("GET", "search/dlt") { call ->
            val i = issue(query(call))
            searchAnswer(call, i.group.issues.filter { it != i }.map { searchItem(call, it, null, i.group.name, null) })
        }
        route("GET", "search/mlt") { call ->
            val i = issue(query(call))
            searchAnswer(call, latest(catalogue.groups.filter { g -> g != i.group && g.rubrics.any { it in i.group.rubrics } || g != i.group && g.topics.any { it in i.group.topics } })
                .map { searchItem(call, it, null, i.group.name, null) })
        }
    }
    // endregion

    // region files
    private fun fileRoutes() {
        route("GET", "files/{name}", Auth.FILE) { call ->
            val i = issue(call.params.getValue("name").removeSuffix(".pdf"))
            store.accessCode(call.user)?.let { throw ApiFailure(403, it, "Reading this document needs an active subscription.", actionRequired = it) }
            Answer(null, bytes = i.pdf, contentType = "application/pdf")
        }
        route("GET", "files/{hash}/search.json", Auth.FILE) { call ->
            Answer(null, bytes = gson.toJson(issue(call.params["hash"]).pages).toByteArray(Charsets.UTF_8))
        }
        route("GET", "files/{hash}/elements.json", Auth.FILE) { call ->
            issue(call.params["hash"])
            Answer(null, bytes = gson.toJson(linkedMapOf("targetPageMaxWidth" to Pdf.WIDTH, "targetPageMaxHeight" to Pdf.HEIGHT, "elements" to emptyList<Any>())).toByteArray(Charsets.UTF_8))
        }
        route("GET", "files/{hash}/sprites/{name}", Auth.FILE) { call ->
            // One sheet holds every page's thumbnail (the issues have fewer than 64 pages), in a grid of ceil(sqrt(n)) columns.
            val i = issue(call.params["hash"])
            val columns = Math.ceil(Math.sqrt(i.pages.size.toDouble())).toInt()
            val (w, h) = SIZES.getValue("small")
            Answer(null, bytes = Png.write(w * columns, h * ((i.pages.size + columns - 1) / columns), i.group.color), contentType = "image/png")
        }
        route("GET", "images/{name}", Auth.NONE) { call ->
            val name = call.params.getValue("name").removeSuffix(".png")
            val (w, h) = SIZES[name.substringAfterLast('-')] ?: SIZES.getValue("avatar")
            val key = name.substringBeforeLast('-')
            val color = when {
                name.startsWith("avatar-") -> catalogue.avatars.find { it["name"].asString == name.removePrefix("avatar-") }?.get("color")?.asString
                key.startsWith("group-") -> key.removePrefix("group-").toLongOrNull()?.let { catalogue.group(it) }?.color
                key.startsWith("doc-") -> catalogue.issue(key.removePrefix("doc-"))?.group?.color
                else -> null
            } ?: notFound()
            Answer(null, bytes = Png.write(w, h, color), contentType = "image/png")
        }
    }
    // endregion

    companion object {
        private val SIZES = mapOf("thumb" to (60 to 80), "small" to (120 to 160), "medium" to (240 to 320), "large" to (480 to 640), "avatar" to (128 to 128))
        private val LIBRARY_TITLES = mapOf("follows" to "Following", "favorites" to "Favourites", "bookmarks" to "Bookmarks", "hidden_titles" to "Hidden titles")
        private val DOWNLOAD_KEYS = setOf(
            "id", "created_at", "updated_at", "cover", "width", "height", "orientation", "released_at", "title", "description", "pages",
            "filesize", "pdf_url", "covers", "elements_target_page_max_width", "elements_target_page_max_height",
        )

        /** The server last started, for a run that needs its test controls. */
        @Volatile
        var current: BackendServer? = null
            private set

        /** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns it. */
        fun launch(port: Int = 0, catalogue: File? = null): BackendServer =
            BackendServer(BackendStore(Catalogue.load(catalogue)), port).also { current = it }

        /** Starts the server on 127.0.0.1 and returns its base URL, "http://127.0.0.1:<port>/1.0/". */
        fun start(port: Int = 0): String = launch(port).baseUrl

        @JvmStatic
        fun main(args: Array<String>) {
            val server = launch(args.getOrNull(0)?.toIntOrNull() ?: 8080, args.getOrNull(1)?.let(::File))
            println("Backend stand-in listening at ${server.baseUrl}")
        }
    }
}
