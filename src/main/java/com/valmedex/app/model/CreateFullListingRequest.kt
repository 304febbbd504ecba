package com.valmedex.app.model

/**
 * Request for creating a full listing with all vendor fields.
 * Sent with action=listings.createFull by default.
 */
data class CreateFullListingRequest(
    val action: String = "listings.createFull",
    val title: String,
    val price: String,
    val category: String,
    val description: String,
    val image_path: String = "",
    val additional_images: List<String> = emptyList(),
    val latitude: String? = null,
    val longitude: String? = null,
    val address: String? = null,
    val show_location: Int = 0,
    val visible: Int = 1,
    val franchise_id: String? = null,
    val owner_email: String? = null,
    val owner_phone: String? = null,
    val contact_number: String? = null,
    val contact_name: String? = null,
    val pyramidian: String? = null,
    val franchisee_email: String? = null,
    val franchisee_percent: Double? = null,
    val pyramidian_percent: Double? = null,
    val owner_party_id: Int? = null,
    val owner_paypal: String? = null,
    val franchisee_paypal: String? = null,
    // Charter availability and aircraft fields
    val charter_available: Int? = null,
    val aircraft_tail: String? = null,
    val aircraft_make: String? = null,
    val aircraft_model: String? = null,
    val aircraft_year: String? = null,
    val aircraft_engine: String? = null,
    val aircraft_hours: String? = null,
    // Marine fields
    val marine_make: String? = null,
    val marine_model: String? = null,
    val marine_year: String? = null,
    val marine_engine: String? = null,
    val marine_length: String? = null,
    val marine_mmsi: String? = null
)
