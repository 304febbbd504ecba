package com.valmedex.app.model

/**
 * Branding configuration for a franchise.  String fields may be
 * absent or empty when no customisation has been set.
 */
data class FranchiseBranding(
    val franchise_id: String? = null,
    val brand_name: String? = null,
    val tagline: String? = null,
    val logo_path: String? = null,
    val header_image_path: String? = null,
    val primary_color: String? = null,
    val accent_color: String? = null,
    val button_color: String? = null,
    val contact_email: String? = null,
    val contact_phone: String? = null,
    val website: String? = null,
    val allowed_category: String? = null,
    val list_button_label: String? = null,
    val listings_label: String? = null
) {
    /**
     * Return a fully-qualified URL for the logo image.
     * If [logo_path] is already an absolute URL it is returned
     * verbatim.  If it starts with a forward slash it is treated
     * as a server-relative path and the site origin is prepended.
     * Otherwise the App directory is used as the base.
     */
    val resolvedLogoUrl: String?
        get() {
            // Trimming comes first, so a whitespace-only path is treated as blank and yields null,
            // and stray spaces never end up in the URL.
            val p = logo_path?.trim() ?: return null
            if (p.isEmpty()) return null
            return when {
                p.startsWith("http://") || p.startsWith("https://") -> p
                p.startsWith("/") -> "https://realty.example$p"
                else -> "https://realty.example/App/$p"
            }
        }

    /**
     * Return a fully-qualified URL for the header / hero image.
     * Uses the same resolution rules as [resolvedLogoUrl]: if
     * [header_image_path] is already absolute it is returned
     * verbatim, if it starts with "/" it is treated as a
     * server-relative path under the site origin, otherwise it
     * is treated as a path under the App/ directory.
     * Returns null when the path is missing or blank.
     */
    val resolvedHeaderUrl: String?
        get() {
            val p = header_image_path?.trim() ?: return null
            if (p.isEmpty()) return null
            return when {
                p.startsWith("http://") || p.startsWith("https://") -> p
                p.startsWith("/") -> "https://realty.example$p"
                else -> "https://realty.example/App/$p"
            }
        }
}
