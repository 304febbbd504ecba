// Stand-in for the site's PHP endpoints under /App/, used for runs and tests.
// JDK HttpServer plus Gson; accounts, listings, uploads and codes live in memory.
package com.valmedex.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import javax.imageio.ImageIO

/** A registered account; the flags are 0/1 as CurrentUser reads them. */
data class StubUser(
    val id: Int,
    val username: String,
    val fullname: String,
    val email: String,
    var phone: String,
    val password_hash: String,
    var face_verified: Int = 0,
    var email_verified: Int = 0,
    var phone_verified: Int = 0,
    var franchise_id: String? = null
)

data class StubFranchise(
    val franchise_id: String,
    val franchise_name: String,
    val owner_name: String,
    val owner_email: String,
    val owner_phone: String,
    val owner_id: Int
)

internal class Reply(val status: Int, val body: Any?, val type: String = "application/json; charset=utf-8")

internal fun ok(vararg fields: Pair<String, Any?>) = Reply(200, mapOf("ok" to true, *fields))

/** HTTP 200 unless told otherwise: the app reads the error text from the body. */
internal fun fail(error: String, status: Int = 200) = Reply(status, mapOf("ok" to false, "error" to error))

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

internal fun JsonObject.dbl(key: String): Double? = str(key)?.trim()?.toDoubleOrNull()

/** Numbers without a point stay Int, so stored ids and flags equal 1, not 1.0. */
internal fun plain(e: JsonElement): Any? = when {
    e.isJsonNull -> null
    e.isJsonArray -> e.asJsonArray.map(::plain)
    e.isJsonObject -> e.asJsonObject.entrySet().associate { it.key to plain(it.value) }
    e.asJsonPrimitive.isBoolean -> e.asBoolean
    e.asJsonPrimitive.isNumber -> e.asString.let { it.toIntOrNull() ?: it.toLongOrNull() ?: it.toDouble() }
    else -> e.asString
}

internal fun decodeBase64(text: String?): ByteArray? =
    try {
        Base64.getDecoder().decode(text.orEmpty().substringAfter("base64,").filterNot { it.isWhitespace() })
            .takeIf { it.isNotEmpty() }
    } catch (_: IllegalArgumentException) {
        null
    }

internal fun readImage(bytes: ByteArray) = try { ImageIO.read(ByteArrayInputStream(bytes)) } catch (_: Exception) { null }

internal fun stamp(time: LocalDateTime = LocalDateTime.now()): String =
    time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

class StubServer private constructor(private val http: HttpServer) {

    val baseUrl = "http://127.0.0.1:${http.address.port}/App/"

    val users = mutableListOf<StubUser>()
    /** Bearer token to user id. */
    val tokens = mutableMapOf<String, Int>()
    val franchises = mutableMapOf<String, StubFranchise>()
    /** Franchise id to its FranchiseBranding fields. */
    val branding = mutableMapOf<String, MutableMap<String, String?>>()
    /** Every field of each listings.createFull body, plus id, owner_id and created_at. */
    val listings = mutableListOf<MutableMap<String, Any?>>()
    /** Uploaded files by name, served at <baseUrl>uploads/<name>. */
    val uploads = mutableMapOf<String, ByteArray>()
    /** Appraised domains: the request, the appraisal, owner_id (null without a token), created_at. */
    val domains = mutableListOf<MutableMap<String, Any?>>()

    private val sent = mutableListOf<String>()
    val outbox: List<String> get() = synchronized(this) { sent.toList() }

    private val emailCodes = mutableMapOf<String, String>()
    private val phoneCodes = mutableMapOf<Int, Pair<String, String>>()
    private val sequences = mutableMapOf<String, Int>()
    private val random = SecureRandom()
    private val gson = GsonBuilder().disableHtmlEscaping().create()

    init {
        http.createContext("/App/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    private class Call(val body: JsonObject, val token: String?, val user: StubUser?)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: Exception) {
            fail("Stub failure: $e", 500)
        }
        val bytes = reply.body as? ByteArray ?: gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        println("${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.removePrefix("/App/")
        if (path.startsWith("uploads/")) return serveUpload(path.removePrefix("uploads/"))
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { p -> p.split('=', limit = 2).map { URLDecoder.decode(it, "UTF-8") }.let { it[0] to it[1] } }
        val body = try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" }).asJsonObject
        } catch (_: Exception) {
            return fail("The request body is not a JSON object.", 400)
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = token?.let { tokens[it] }?.let { id -> users.firstOrNull { it.id == id } }
        val c = Call(body, token, user)
        return when (path) {
            "index.php" -> index(query["action"] ?: body.str("action").orEmpty(), c)
            "upload-listing-image.php" -> upload(body, null)
            "upload-logo.php" -> upload(body, "logo_path")
            "upload-header-image.php" -> upload(body, "header_image_path")
            "auth.php" -> emailCode(c)
            "phone.php" -> phoneCode(c)
            "face-verify.php" -> verifyFace(c)
            "diana-chat-api.php" -> chat(body)
            "Andy_Domain_Valuator.php" -> appraiseDomain(c)
            "get-domain-offers.php" -> domainOffers(query["scope"] ?: "mine", c)
            "create-franchisee.php" -> createFranchise(c)
            else -> fail("No such endpoint: /App/$path", 404)
        }
    }

    private fun index(action: String, c: Call): Reply = when (action) {
        "auth.register" -> register(c.body)
        "auth.login" -> login(c.body)
        "auth.me" -> c.user?.let { ok("user" to userJson(it)) } ?: unauthorized()
        "auth.delete" -> deleteAccount(c)
        "franchise.listMine" -> c.user?.let { u ->
            ok("franchises" to franchises.values.filter { it.owner_id == u.id }.map { it.franchise_id })
        } ?: unauthorized()
        "branding.get" -> brandingOf(c.body)?.let { ok("branding" to it) } ?: unknownFranchise(c.body)
        "branding.update" -> updateBranding(c.body)
        "listings.list" -> listPage(c.body)
        "listings.get" -> listings.firstOrNull { it["id"] == c.body.dbl("id")?.toInt() }
            ?.let { ok("listing" to listingJson(it)) } ?: fail("Listing not found.")
        "listings.createFull" -> createListing(c)
        "smartlist.analyze" -> StubEstimates.analyze(c.body)
        else -> fail("Unknown action: $action", 400)
    }

    private fun unauthorized() = fail("Not signed in, or the session has expired.", 401)

    private fun nextId(table: String) = ((sequences[table] ?: 0) + 1).also { sequences[table] = it }

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun hash(password: String) =
        MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun userByEmail(email: String) = users.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun newToken(user: StubUser) = hex(24).also { tokens[it] = user.id }

    /** Makes a 6-digit code and "sends" it: into the outbox and onto stdout. */
    private fun sendCode(channel: String, to: String) = "%06d".format(random.nextInt(1_000_000)).also {
        sent += "$channel to $to: $it"
        println("$channel to $to: $it")
    }

    // Accounts

    private fun register(b: JsonObject): Reply {
        val email = b.str("email")?.trim().orEmpty()
        val password = b.str("password").orEmpty()
        if ('@' !in email) return fail("A valid email address is required.")
        if (password.isEmpty()) return fail("A password is required.")
        if (userByEmail(email) != null) return fail("An account with $email already exists.")
        fun field(key: String) = b.str(key)?.trim().orEmpty()
        users += StubUser(nextId("users"), field("username"), field("fullname"), email, field("phone"), hash(password))
        return ok("message" to "Account created for $email. Please sign in.")
    }

    private fun login(b: JsonObject): Reply {
        val user = userByEmail(b.str("email").orEmpty())
            ?.takeIf { it.password_hash == hash(b.str("password").orEmpty()) }
            ?: return fail("Invalid email or password.")
        return ok(
            "message" to "Signed in as ${user.email}.",
            "token" to newToken(user),
            "expires_at" to stamp(LocalDateTime.now().plusDays(30))
        )
    }

    private fun userJson(u: StubUser) = mapOf(
        "id" to u.id, "username" to u.username, "fullname" to u.fullname, "email" to u.email,
        "phone" to u.phone, "face_verified" to u.face_verified, "email_verified" to u.email_verified,
        "phone_verified" to u.phone_verified, "franchise_id" to u.franchise_id
    )

    private fun deleteAccount(c: Call): Reply {
        val user = c.user ?: return unauthorized()
        users.remove(user)
        tokens.values.removeAll { it == user.id }
        phoneCodes.remove(user.id)
        return ok("message" to "Account ${user.email} deleted.")
    }

    // Franchises and branding

    private fun createFranchise(c: Call): Reply {
        val user = c.user ?: return unauthorized()
        fun field(key: String) = c.body.str(key)?.trim().orEmpty()
        val id = field("franchise_id")
        if (id.isEmpty()) return fail("A franchise ID is required.")
        if (id in franchises) return fail("The franchise ID $id is already taken.")
        franchises[id] = StubFranchise(id, field("franchise_name"), field("owner_name"), field("owner_email"), field("owner_phone"), user.id)
        branding[id] = mutableMapOf("franchise_id" to id)
        if (user.franchise_id.isNullOrBlank()) user.franchise_id = id
        return ok("message" to "Franchise $id created.")
    }

    /** The body's franchise's branding, made on first use; null for an unknown franchise. */
    private fun brandingOf(b: JsonObject): MutableMap<String, String?>? {
        val id = b.str("franchise_id")?.trim().orEmpty()
        return branding[id] ?: if (id in franchises) mutableMapOf<String, String?>("franchise_id" to id).also { branding[id] = it } else null
    }

    private fun unknownFranchise(b: JsonObject) = fail("Unknown franchise: '${b.str("franchise_id").orEmpty()}'.")

    private fun updateBranding(b: JsonObject): Reply {
        val fields = brandingOf(b) ?: return unknownFranchise(b)
        val given = BRANDING_KEYS.filter { b.has(it) }
        given.forEach { fields[it] = b.str(it) }
        return ok("message" to "Saved ${given.size} branding fields for ${fields["franchise_id"]}.")
    }

    // Listings

    private fun listPage(b: JsonObject): Reply {
        val limit = b.dbl("limit")?.toInt()?.takeIf { it > 0 } ?: 20
        val page = b.dbl("page")?.toInt()?.takeIf { it > 0 } ?: 1
        val newestFirst = listings.sortedByDescending { it["id"] as? Int ?: 0 }
        return ok("listings" to newestFirst.drop((page - 1) * limit).take(limit).map(::listingJson))
    }

    private fun createListing(c: Call): Reply {
        val user = c.user ?: return unauthorized()
        if (c.body.str("title").isNullOrBlank()) return fail("A title is required.")
        val row = c.body.entrySet().filter { it.key != "action" }.associateTo(mutableMapOf()) { it.key to plain(it.value) }
        val id = nextId("listings")
        row += mapOf("id" to id, "owner_id" to user.id, "created_at" to stamp())
        listings += row
        return ok("listing_id" to id, "message" to "Listing $id created.")
    }

    /** A stored listing in the app's Listing shape: id an Int, the rest text. */
    private fun listingJson(row: Map<String, Any?>): Map<String, Any?> {
        fun text(key: String) = row[key]?.let { if (it is List<*>) gson.toJson(it) else it.toString() }
        val price = text("price")?.trim().orEmpty()
        val amount = price.removePrefix("$").replace(",", "").toBigDecimalOrNull()
        return mapOf("id" to row["id"]) + LISTING_KEYS.associateWith(::text) + mapOf(
            "image" to text("image_path"),
            "display_price" to (amount?.let { "$" + "%,.2f".format(Locale.US, it).removeSuffix(".00") } ?: price.ifEmpty { null })
        )
    }

    // Uploads

    /** Stores the file; a logo or header image also becomes its franchise's [brandingKey]. */
    private fun upload(b: JsonObject, brandingKey: String?): Reply {
        fun refuse(message: String) = Reply(200, mapOf("success" to false, "message" to message))
        val fields = brandingKey?.let { brandingOf(b) ?: return refuse("Unknown franchise: '${b.str("franchise_id").orEmpty()}'.") }
        val bytes = decodeBase64(b.str("base64_image")) ?: return refuse("base64_image is missing or not valid base64.")
        val ext = b.str("extension")?.lowercase()?.filter { it.isLetterOrDigit() }?.ifEmpty { null } ?: "jpg"
        val name = "${brandingKey?.substringBefore('_') ?: "listing"}-${nextId("uploads")}-${hex(4)}.$ext"
        uploads[name] = bytes
        val url = "${baseUrl}uploads/$name"
        if (brandingKey != null) fields?.set(brandingKey, url)
        return Reply(200, mapOf("success" to true, "message" to "Stored ${bytes.size} bytes.", "image_path" to url, "filename" to name))
    }

    private fun serveUpload(name: String): Reply {
        val bytes = uploads[name] ?: return fail("No such upload: $name", 404)
        val ext = name.substringAfterLast('.').replace("jpg", "jpeg")
        return Reply(200, bytes, if (ext in setOf("jpeg", "png", "gif", "webp", "bmp")) "image/$ext" else "application/octet-stream")
    }

    // Verification

    private fun emailCode(c: Call): Reply {
        val email = c.body.str("email")?.trim().orEmpty()
        when (val action = c.body.str("action")) {
            "send_email_code" -> {
                if (email.isEmpty() || c.user == null && userByEmail(email) == null) return fail("No account uses '$email'.")
                emailCodes[email.lowercase()] = sendCode("email", email)
                return ok("message" to "A verification code was sent to $email.")
            }
            "verify_email_code" -> {
                val code = c.body.str("code")?.trim()
                if (code.isNullOrEmpty() || emailCodes[email.lowercase()] != code) return fail("Invalid or expired code.")
                val user = c.user ?: userByEmail(email) ?: return fail("No account uses '$email'.")
                emailCodes.remove(email.lowercase())
                user.email_verified = 1
                return ok("message" to "Email $email verified.", "token" to (if (c.user != null) c.token else newToken(user)))
            }
            else -> return fail("Unknown action: $action", 400)
        }
    }

    /** Codes go to the body's phone if given, else to the phone the account registered with. */
    private fun phoneCode(c: Call): Reply {
        val user = c.user ?: return unauthorized()
        when (val action = c.body.str("action")) {
            "send_code" -> {
                val phone = c.body.str("phone")?.trim()?.ifEmpty { null } ?: user.phone.trim()
                if (phone.isEmpty()) return fail("There is no phone number on file for this account.")
                phoneCodes[user.id] = phone to sendCode("sms", phone)
                return ok("message" to "A code was sent to $phone.")
            }
            "verify_code" -> {
                val (phone, _) = phoneCodes[user.id]?.takeIf { it.second == c.body.str("code")?.trim() }
                    ?: return fail("Invalid or expired code.")
                phoneCodes.remove(user.id)
                user.phone = phone
                user.phone_verified = 1
                return ok("message" to "Phone $phone verified.")
            }
            else -> return fail("Unknown action: $action", 400)
        }
    }

    /** The real check is a face service; here any picture that decodes passes. */
    private fun verifyFace(c: Call): Reply {
        val user = c.user ?: return unauthorized()
        val image = decodeBase64(c.body.str("base64_image"))?.let(::readImage)
            ?: return fail("No face could be read from the image.")
        user.face_verified = 1
        return ok("message" to "Face verified from a ${image.width}x${image.height} picture.")
    }

    // Diana and domains

    private fun chat(b: JsonObject): Reply {
        val message = b.str("message")?.trim().orEmpty()
        if (message.isEmpty()) return fail("A message is required.", 400)
        val history = b.get("messages")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.filterIsInstance<JsonObject>()?.map { it.str("role").orEmpty() to it.str("content").orEmpty() }.orEmpty()
        return Reply(200, mapOf("reply" to StubEstimates.chatReply(message, history)))
    }

    private fun appraiseDomain(c: Call): Reply {
        val name = StubEstimates.domainName(c.body.str("domain"))
        if (name.isEmpty() || !name.all { it.isLetterOrDigit() || it in "-." }) return fail("A domain name is required.", 400)
        val asking = c.body.str("asking_price")?.trim().orEmpty()
        val row = mutableMapOf<String, Any?>("id" to nextId("domains"), "domain_name" to name, "asking_price" to asking)
        row += StubEstimates.appraise(name, asking, c.body.str("min_price")?.trim().orEmpty())
        row += mapOf("owner_id" to c.user?.id, "created_at" to stamp())
        domains.removeAll { it["domain_name"] == name && it["owner_id"] == c.user?.id }
        domains += row
        return Reply(200, mapOf("ok" to true) + row)
    }

    /** Nothing makes offers yet, so the caller's domains show status "listed" and no buyer. */
    private fun domainOffers(scope: String, c: Call): Reply {
        fun summary(d: Map<String, Any?>) = d.filterKeys { it in OFFER_KEYS }
        return when (scope) {
            "all" -> ok("offers" to domains.map(::summary))
            "mine" -> c.user?.let { u ->
                ok("offers" to domains.filter { it["owner_id"] == u.id }.map { summary(it) + ("status" to "listed") })
            } ?: unauthorized()
            else -> fail("Unknown scope: $scope", 400)
        }
    }

    companion object {
        private val BRANDING_KEYS = listOf(
            "brand_name", "tagline", "logo_path", "header_image_path", "primary_color", "accent_color", "button_color",
            "contact_email", "contact_phone", "website", "allowed_category", "list_button_label", "listings_label"
        )
        private val LISTING_KEYS = listOf(
            "title", "price", "description", "franchise_id", "image_path", "additional_images",
            "category", "address", "latitude", "longitude"
        )
        private val OFFER_KEYS = setOf("id", "domain_name", "asking_price", "suggested_price", "verdict")

        /** Binds 127.0.0.1 on a free port and starts serving. */
        fun start(): StubServer = StubServer(HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0))
    }
}
