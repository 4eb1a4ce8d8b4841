/*
 * Stand-in for the app's backend (not the real service): the state behind BackendServer. It holds
 * the catalogue read from stubs/backend/catalogue.json (publication groups with their issues,
 * rubrics, countries, locations, avatars, plans, translations), the accounts with their tokens,
 * profiles, libraries, bookmarks, downloads per device and tracked events, and makes the issue
 * files (plain PDF, one page per catalogue page text) and cover images from the catalogue.
 * Nobody holds a paid subscription or a trial unless a test sets one (setSubscription, setTrial).
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.imageio.ImageIO

class Group(
    val id: Long, val name: String, val slug: String, val kind: String, val category: String?,
    val rubrics: List<Long>, val topics: List<Long>, val language: String, val country: String,
    val publisher: String, val color: String,
) {
    val issues = mutableListOf<Issue>()
}

class Issue(
    val num: Long, val hash: String, val group: Group, val title: String, val description: String,
    val releasedAt: String, val pages: List<String>,
) {
    val pdf: ByteArray by lazy { Pdf.write(title, group.color, pages) }
}

class Catalogue(json: JsonObject) {
    val languages: Map<String, JsonObject> = json.getAsJsonArray("languages").map { it.asJsonObject }.associateBy { it["iso"].asString }
    val countries: JsonArray = json.getAsJsonArray("countries")
    val locations: List<JsonObject> = json.getAsJsonArray("locations").map { it.asJsonObject }
    val rubrics: List<JsonObject> = json.getAsJsonArray("rubrics").map { it.asJsonObject }
    val avatars: List<JsonObject> = json.getAsJsonArray("avatars").map { it.asJsonObject }
    val plans: JsonArray = json.getAsJsonArray("plans")
    val config: JsonObject = json.getAsJsonObject("config")
    val translations: JsonObject = json.getAsJsonObject("translations")
    val groups: List<Group>
    /** Newest first. */
    val issues: List<Issue>

    init {
        groups = json.getAsJsonArray("groups").map { it.asJsonObject }.map { g ->
            Group(
                g["id"].asLong, g["name"].asString, g["slug"].asString, g["kind"].asString,
                g["category"]?.takeIf { !it.isJsonNull }?.asString,
                g.getAsJsonArray("rubrics").map { it.asLong }, g.getAsJsonArray("topics").map { it.asLong },
                g["language"].asString, g["country"].asString, g["publisher"].asString, g["color"].asString,
            ).also { group ->
                g.getAsJsonArray("issues").map { it.asJsonObject }.forEachIndexed { i, o ->
                    val released = o["released_at"].asString
                    group.issues += Issue(
                        group.id * 1000 + i + 1, md5("issue:${group.id}:$released").take(20), group,
                        o["title"].asString, o["description"].asString, "$released 06:00:00",
                        o.getAsJsonArray("pages").map { it.asString },
                    )
                }
                group.issues.sortByDescending { it.releasedAt }
            }
        }
        issues = groups.flatMap { it.issues }.sortedByDescending { it.releasedAt }
    }

    fun issue(hash: String): Issue? = issues.find { it.hash == hash }
    fun group(id: Long): Group? = groups.find { it.id == id }
    fun rubric(id: Long): JsonObject? = rubrics.find { it["id"].asLong == id }
    fun topicRubric(topicId: Long): JsonObject? = rubrics.find { r -> r.getAsJsonArray("topics").any { it.asJsonObject["id"].asLong == topicId } }

    companion object {
        /**
         * The data file: the given one, else -Dbackend.catalogue, else stubs/backend/catalogue.json
         * in the working directory or the compiled classes' directory, or one above them.
         */
        fun load(file: File? = null): Catalogue {
            val found = file ?: System.getProperty("backend.catalogue")?.let(::File) ?: run {
                val starts = listOfNotNull(File(System.getProperty("user.dir")), runCatching { File(Catalogue::class.java.protectionDomain.codeSource.location.toURI()) }.getOrNull())
                starts.firstNotNullOfOrNull { start ->
                    generateSequence(start.absoluteFile) { it.parentFile }.map { File(it, "stubs/backend/catalogue.json") }.firstOrNull { it.exists() }
                } ?: File("stubs/backend/catalogue.json")
            }
            return Catalogue(Gson().fromJson(found.readText(), JsonObject::class.java))
        }
    }
}

class Subscription(var planId: String, var status: String, val startedAt: Long, var termEnd: Long, val paymentMethod: String)

class Profile(val id: Long, val isDefault: Boolean) {
    var name = ""
    var email: String? = null
    var emailVerifiedAt: String? = null
    var gender: String? = null
    var birthYear: String? = null
    var language: String? = null
    var avatar: String? = null
    var pushNotification = false
    var emailNotification = false
    var locations = JsonArray()
    val follows = LinkedHashSet<Long>()
    val hidden = LinkedHashSet<Long>()
    val favorites = LinkedHashSet<String>()
    val bookmarks = LinkedHashMap<String, java.util.TreeSet<Int>>()
}

class Account(val id: Long, var email: String, var passwordHash: String, val guestUuid: String?) {
    var firstName: String? = null
    var lastName: String? = null
    var address: String? = null
    var zip: String? = null
    var city: String? = null
    var country: String? = null
    var emailVerifiedAt: String? = null
    var subscription: Subscription? = null
    /** Reading allowance of a guest in seconds, and when its running counter started. */
    var trialSeconds = 0L
    var counterStartedAt: Long? = null
    var cookie: String? = null
    val profiles = mutableListOf<Profile>()
    var activeProfileId = 0L
    val isGuest get() = guestUuid != null
    fun profile(id: Long?): Profile? = if (id == null || id < 0) profiles.find { it.id == activeProfileId } ?: profiles.first() else profiles.find { it.id == id }
}

class Token(val value: String, val accountId: Long, val expiresAt: Long)

class BackendStore(val catalogue: Catalogue) {
    private val random = SecureRandom()
    private var nextId = 1L
    val accounts = mutableListOf<Account>()
    val accessTokens = mutableMapOf<String, Token>()
    val refreshTokens = mutableMapOf<String, Token>()
    /** Mails sent, by address: each holds the link the app's deep links open. */
    val mailbox = mutableMapOf<String, MutableList<String>>()
    val emailVerifyTokens = mutableMapOf<String, Long>()
    val emailChangeTokens = mutableMapOf<String, Pair<Long, String>>()
    val profileEmailTokens = mutableMapOf<String, Pair<Long, Long>>()
    val socialAccounts = mutableMapOf<String, Long>()
    /** Every tracked event as received, with the account and time added. */
    val events = mutableListOf<JsonObject>()
    /** Downloaded issue hashes by device token, then profile id. */
    val downloads = mutableMapOf<String, MutableMap<Long, LinkedHashSet<String>>>()
    val groupSearchHits = mutableMapOf<Long, Int>()
    val deletedAccounts = mutableListOf<Long>()
    var accessTokenSeconds = 3600L
    var refreshTokenSeconds = 30L * 24 * 3600

    fun newId() = nextId++
    fun randomToken(bytes: Int = 24): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun hashPassword(password: String, salt: String = randomToken(8)): String {
        val spec = PBEKeySpec(password.toCharArray(), salt.toByteArray(), 10000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return salt + ":" + hash.joinToString("") { "%02x".format(it) }
    }

    fun checkPassword(account: Account, password: String): Boolean =
        account.passwordHash.isNotEmpty() && hashPassword(password, account.passwordHash.substringBefore(':')) == account.passwordHash

    fun account(email: String): Account? = accounts.find { it.email.equals(email, ignoreCase = true) && !it.isGuest }
    fun accountById(id: Long): Account? = accounts.find { it.id == id }

    fun createAccount(email: String, password: String?, guestUuid: String? = null): Account {
        val account = Account(newId(), email, password?.let { hashPassword(it) } ?: "", guestUuid)
        val profile = Profile(newId(), isDefault = true).apply {
            name = email.substringBefore('@').ifEmpty { "Guest" }
            language = "de"
        }
        account.profiles += profile
        account.activeProfileId = profile.id
        accounts += account
        return account
    }

    /** Issues a new access and refresh token pair (and a session cookie) for the account. */
    fun issueTokens(account: Account): Pair<Token, Token> {
        val now = System.currentTimeMillis()
        val access = Token(randomToken(), account.id, now + accessTokenSeconds * 1000)
        val refresh = Token(randomToken(), account.id, now + refreshTokenSeconds * 1000)
        accessTokens[access.value] = access
        refreshTokens[refresh.value] = refresh
        account.cookie = randomToken(16)
        return access to refresh
    }

    fun accountForAccessToken(value: String?): Account? {
        val token = value?.let { accessTokens[it] } ?: return null
        if (token.expiresAt <= System.currentTimeMillis()) return null
        return accountById(token.accountId)
    }

    fun accountForCookie(cookieHeader: String?): Account? {
        val values = cookieHeader?.split(';')?.map { it.trim().substringAfter('=', "") }?.filter { it.isNotEmpty() } ?: return null
        return accounts.find { a -> a.cookie != null && a.cookie in values }
    }

    fun revokeTokens(accountId: Long) {
        accessTokens.values.removeIf { it.accountId == accountId }
        refreshTokens.values.removeIf { it.accountId == accountId }
    }

    fun sendMail(email: String, link: String) {
        mailbox.getOrPut(email.lowercase()) { mutableListOf() } += link
    }

    /** Null when the account may read; else the backend's code for what it must do first. */
    fun accessCode(account: Account): String? {
        val now = System.currentTimeMillis()
        if (account.isGuest) return if (guestSecondsLeft(account, now) > 0) null else "403U0700"
        val s = account.subscription ?: return "403U0100"
        return if (s.status in listOf("in_trial", "active", "non_renewing") && s.termEnd > now) null else "403U0200"
    }

    fun guestSecondsLeft(account: Account, now: Long): Long =
        account.trialSeconds - (account.counterStartedAt?.let { (now - it) / 1000 } ?: 0)

    fun isFollowing(profile: Profile?, group: Group) = profile != null && group.id in profile.follows
    fun isHidden(profile: Profile?, group: Group) = profile != null && group.id in profile.hidden
}

/** Writes a plain PDF 1.4 file with one A4 page per text, Helvetica in WinAnsi encoding. */
object Pdf {
    const val WIDTH = 595
    const val HEIGHT = 842

    fun write(title: String, color: String, pages: List<String>): ByteArray {
        val objects = mutableListOf<ByteArray>()
        val pageIds = pages.indices.map { 4 + it * 2 }
        objects += latin("<< /Type /Catalog /Pages 2 0 R >>")
        objects += latin("<< /Type /Pages /Kids [${pageIds.joinToString(" ") { "$it 0 R" }}] /Count ${pages.size} >>")
        objects += latin("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>")
        val c = Color.decode(color)
        pages.forEachIndexed { i, text ->
            val content = StringBuilder()
            content.append("%.3f %.3f %.3f rg 0 ${HEIGHT - 60} $WIDTH 60 re f\n".format(java.util.Locale.ROOT, c.red / 255.0, c.green / 255.0, c.blue / 255.0))
            content.append("BT 1 1 1 rg /F1 14 Tf 40 ${HEIGHT - 38} Td (${escape(title)}) Tj ET\n")
            var y = HEIGHT - 110
            val size = if (i == 0) 26 else 13
            wrap(text, if (i == 0) 38 else 80).forEach { line ->
                content.append("BT 0 0 0 rg /F1 $size Tf 40 $y Td (${escape(line)}) Tj ET\n")
                y -= size + 8
            }
            content.append("BT 0.4 0.4 0.4 rg /F1 10 Tf ${WIDTH / 2 - 5} 30 Td (${i + 1}) Tj ET\n")
            val stream = latin(content.toString())
            objects += latin("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $WIDTH $HEIGHT] /Resources << /Font << /F1 3 0 R >> >> /Contents ${pageIds[i] + 1} 0 R >>")
            objects += latin("<< /Length ${stream.size} >>\nstream\n") + stream + latin("\nendstream")
        }
        val out = ByteArrayOutputStream()
        out.write(latin("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n"))
        val offsets = objects.mapIndexed { i, body ->
            val offset = out.size()
            out.write(latin("${i + 1} 0 obj\n")); out.write(body); out.write(latin("\nendobj\n"))
            offset
        }
        val xref = out.size()
        out.write(latin("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n"))
        offsets.forEach { out.write(latin("%010d 00000 n \n".format(it))) }
        out.write(latin("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n"))
        return out.toByteArray()
    }

    private fun latin(s: String) = s.toByteArray(Charsets.ISO_8859_1)
    private fun escape(s: String) = s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

    private fun wrap(text: String, width: Int): List<String> {
        val lines = mutableListOf<String>()
        var line = ""
        text.split(' ').forEach { word ->
            if (line.isNotEmpty() && line.length + 1 + word.length > width) { lines += line; line = word }
            else line = if (line.isEmpty()) word else "$line $word"
        }
        if (line.isNotEmpty()) lines += line
        return lines
    }
}

/** Solid-colour PNG images for covers and avatars. */
object Png {
    fun write(width: Int, height: Int, color: String): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.decode(color)
        g.fillRect(0, 0, width, height)
        g.color = Color.WHITE
        g.fillRect(0, height / 10, width, height / 14)
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }
}

fun md5(s: String): String = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

fun timestamp(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
