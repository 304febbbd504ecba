/*
 * Holds one listing's fields as nullable strings and derives display values from them. Title,
 * description and price fall back to fixed placeholder text when missing, and the image reference
 * is turned into an absolute URL.
 */
package com.valmedex.app.model

data class Listing(
    val id: Int,
    val title: String? = null,
    val price: String? = null,
    val description: String? = null,
    val display_price: String? = null,
    val pay_url: String? = null,
    val franchise_id: String? = null,
    val image: String? = null,
    val image_path: String? = null,
    val additional_images: String? = null,
    val category: String? = null,
    val address: String? = null,
    val latitude: String? = null,
    val longitude: String? = null
) {
    /**
     * Only a null or empty title falls back, so a whitespace-only title is returned unchanged.
     */
    val safeTitle: String get() = title?.takeIf { it.isNotEmpty() } ?: "Untitled"
    val safeDescription: String get() = description?.trim().orEmpty().ifEmpty { "No description provided." }
    /**
     * A display_price that is non-blank after trimming wins; otherwise a raw price of " 12 "
     * becomes "Price 12".
     */
    val safeDisplayPrice: String get() {
        val display = display_price?.trim().orEmpty()
        if (display.isNotEmpty()) return display
        val raw = price?.trim().orEmpty()
        return if (raw.isEmpty()) "Price unavailable" else "Price $raw"
    }
    val imageUrl: String? get() {
        // A blank image falls back to image_path.
        val raw = image?.takeIf { it.isNotBlank() } ?: image_path.orEmpty()
        val clean = raw.trim()
        if (clean.isEmpty()) return null
        // Absolute URLs pass through unchanged, "/img/a.jpg" is appended directly to the host, and
        // "a.jpg" goes under /App/.
        return when {
            clean.startsWith("http://") || clean.startsWith("https://") -> clean
            clean.startsWith("/") -> "https://property-site.example$clean"
            else -> "https://property-site.example/App/$clean"
        }
    }
}
