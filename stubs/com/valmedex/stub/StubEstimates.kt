// Stand-in for the site's AI and appraisal services (smartlist.analyze, diana-chat-api.php,
// Andy_Domain_Valuator.php), used by StubServer for runs and tests. Answers are computed from the
// request: the picture's pixels, the chat history, the domain's letters and the prices.
package com.valmedex.stub

import com.google.gson.JsonObject
import java.awt.Color
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow
import kotlin.math.roundToLong

internal object StubEstimates {

    /** Category to its hint words, base price and title noun. */
    private val categories = listOf(
        Triple("Aircraft", setOf("aircraft", "plane", "jet", "helicopter"), 250_000.0 to "Aircraft"),
        Triple("Marine", setOf("boat", "yacht", "marine", "vessel"), 40_000.0 to "Boat"),
        Triple("Vehicles", setOf("car", "truck", "vehicle", "motorcycle"), 15_000.0 to "Vehicle"),
        Triple("Real Estate", setOf("house", "home", "apartment", "property", "land"), 300_000.0 to "Property"),
        Triple("Art", setOf("art", "painting", "sculpture"), 1_500.0 to "Artwork"),
        Triple("General", emptySet(), 200.0 to "Item")
    )

    private fun words(text: String) = text.lowercase().split(Regex("[^a-z0-9]+")).filter { it.isNotEmpty() }

    /** Two significant figures: 41,372 becomes 41,000. */
    private fun roundPrice(x: Double): Long {
        if (x < 100) return maxOf(1L, x.roundToLong())
        val unit = 10.0.pow(floor(log10(x)) - 1)
        return (x / unit).roundToLong() * unit.toLong()
    }

    private fun colourName(rgb: Int): String {
        val (hue, saturation, brightness) = Color.RGBtoHSB(rgb shr 16 and 0xff, rgb shr 8 and 0xff, rgb and 0xff, null)
        return when {
            brightness < 0.2f -> "black"
            saturation < 0.15f -> if (brightness > 0.85f) "white" else "grey"
            else -> when ((hue * 360).toInt()) {
                in 15..44 -> if (brightness < 0.6f) "brown" else "orange"
                in 45..69 -> "yellow"
                in 70..169 -> "green"
                in 170..259 -> "blue"
                in 260..314 -> "purple"
                else -> "red"
            }
        }
    }

    /**
     * Reads the picture's size, average and most common colour. The category comes from the
     * hint's words when they name one, else from the picture.
     */
    fun analyze(b: JsonObject): Reply {
        val image = decodeBase64(b.str("image_base64"))?.let(::readImage)
            ?: return fail("image_base64 could not be read as a picture.", 422)
        val (w, h) = image.width to image.height
        val step = maxOf(1, maxOf(w, h) / 100)
        val sum = LongArray(3)
        val seen = mutableMapOf<String, Int>()
        for (y in 0 until h step step) for (x in 0 until w step step) {
            val rgb = image.getRGB(x, y)
            for (i in 0..2) sum[i] += (rgb shr (16 - 8 * i) and 0xff).toLong()
            colourName(rgb).let { seen[it] = (seen[it] ?: 0) + 1 }
        }
        val count = seen.values.sum()
        val average = Color((sum[0] / count).toInt(), (sum[1] / count).toInt(), (sum[2] / count).toInt())
        val brightness = Color.RGBtoHSB(average.red, average.green, average.blue, null)[2].toDouble()
        val dominant = seen.maxByOrNull { it.value }!!.key
        val shape = if (w > h * 1.2) "landscape" else if (h > w * 1.2) "portrait" else "square"

        val hint = b.str("hint")?.trim().orEmpty()
        val hinted = categories.firstOrNull { c -> words(hint).any { it in c.second } }
        val (category, _, priceAndNoun) = hinted ?: categories.first {
            it.first == when {
                dominant == "blue" && shape == "landscape" -> "Marine"
                dominant == "green" || dominant == "brown" -> "Real Estate"
                else -> "General"
            }
        }
        fun text(key: String) = b.str(key)?.trim()?.ifEmpty { null }
        val city = text("city")
        val place = listOfNotNull(text("address"), city, text("region"), text("country")).distinct().joinToString(", ")
        val megapixels = minOf(w.toDouble() * h / 1_000_000, 12.0)
        val price = roundPrice(priceAndNoun.first * (0.8 + megapixels / 30) * (0.9 + 0.2 * brightness))
        val confidence = (50 + (if (hinted != null) 30 else 0) + (if (minOf(w, h) >= 480) 10 else 0)) / 100.0
        val description = "A $shape photo ($w x $h px), mostly $dominant, average colour " +
            "#%02x%02x%02x".format(average.red, average.green, average.blue) +
            (if (brightness > 0.5) ", brightly lit." else ", in low light.") +
            (if (hint.isNotEmpty()) " Seller's note: $hint." else "") +
            (if (place.isNotEmpty()) " Located at $place." else "")
        return ok(
            "smartlist" to mapOf(
                "category" to category,
                "title" to "${dominant.replaceFirstChar { it.uppercase() }} ${priceAndNoun.second}" + (city?.let { " in $it" } ?: ""),
                "description" to description,
                "suggested_price" to price.toString(),
                "price_min" to roundPrice(price * 0.8).toDouble(),
                "price_max" to roundPrice(price * 1.25).toDouble(),
                "confidence" to confidence,
                "tags" to listOfNotNull(category.lowercase(), dominant, shape, city?.lowercase()).distinct(),
                "location" to mapOf(
                    "latitude" to b.dbl("latitude"), "longitude" to b.dbl("longitude"), "address" to text("address"),
                    "city" to city, "region" to text("region"), "country" to text("country")
                )
            )
        )
    }

    /**
     * Counts the user's turns, echoes the message's longer words and topic, and recalls the
     * previous user message. The app's history already ends with [message].
     */
    fun chatReply(message: String, history: List<Pair<String, String>>): String {
        val said = history.filter { it.first == "user" }.map { it.second.trim() }
        val earlier = if (said.lastOrNull() == message) said.dropLast(1) else said
        val ws = words(message)
        val keys = ws.filter { it.length >= 5 }.distinct().take(3)
        val topic = when {
            ws.any { it.startsWith("list") || it.startsWith("sell") } -> "To list something, open Smart List and start with a clear photo."
            ws.any { it in setOf("account", "sign", "join", "register") } -> "You can create an account or sign in from Sign In / Sign Up."
            ws.any { it.startsWith("franchise") || it.startsWith("brand") } -> "Franchise and branding settings are under Business Setup."
            ws.any { it.startsWith("domain") } -> "Domain appraisals are under List Domains."
            else -> "Tell me a little more and I'll point you to the right place."
        }
        return (if (earlier.isEmpty()) "Nice to meet you. " else "That's message ${earlier.size + 1} from you. ") +
            (if (keys.isNotEmpty()) "You mentioned ${keys.joinToString(", ")}. " else "") + topic +
            (earlier.lastOrNull()?.let { " Earlier you said: \"${it.take(80)}\"." } ?: "")
    }

    /** "https://www.Example.com/" becomes "example.com". */
    fun domainName(raw: String?) = raw.orEmpty().trim().lowercase().substringAfter("://").removePrefix("www.").trim('/', '.')

    private fun amount(text: String) = text.removePrefix("$").replace(",", "").trim().toDoubleOrNull()

    /**
     * Values the name by its length, TLD, digits and hyphens; the verdict places [asking] against
     * the low..high band around the suggested price. Prices are text, as in DomainListing.
     */
    fun appraise(domain: String, asking: String, minPrice: String): Map<String, Any?> {
        val tld = if ('.' in domain) domain.substringAfterLast('.') else ""
        val name = domain.substringBeforeLast('.').substringAfterLast('.')
        val digits = name.count { it.isDigit() }.takeIf { it < name.length } ?: 0
        val hyphens = name.count { it == '-' }
        val tldValue = when (tld) {
            "com" -> 2_000.0
            "ai", "io" -> 1_500.0
            "co", "net", "org" -> 800.0
            else -> 300.0
        }
        val lengthFactor = when (name.length) {
            in 0..3 -> 10.0
            in 4..5 -> 4.0
            in 6..8 -> 2.0
            in 9..12 -> 1.0
            else -> 0.5
        }
        val suggested = roundPrice(tldValue * lengthFactor * 0.6.pow(hyphens) * 0.85.pow(digits))
        val low = roundPrice(suggested * 0.6)
        val high = roundPrice(suggested * 1.5)
        val score = 100 - 4 * maxOf(0, name.length - 6) - 15 * hyphens - 8 * digits - (if (tld == "com") 0 else 10)
        val ask = amount(asking)
        return mapOf(
            "min_price" to (if (amount(minPrice) != null) minPrice else low.toString()),
            "suggested_price" to suggested.toString(),
            "low_price" to low.toString(),
            "high_price" to high.toString(),
            "verdict" to when {
                ask == null -> "Unpriced"
                ask > high -> "Overpriced"
                ask < low -> "Underpriced"
                else -> "Fair"
            },
            "brand_score" to score.coerceIn(1, 100).toString()
        )
    }
}
