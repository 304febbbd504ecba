/*
 * Describes one domain listing with its prices, scores, verdict, notes and risk flags, plus owner
 * id and creation time.
 */
package com.valmedex.app.model

/**
 * Every field is nullable and defaults to null, so a partially filled listing still constructs.
 */
data class DomainListing(
    val id: Int? = null,
    val domain_name: String? = null,
    val asking_price: String? = null,
    val min_price: String? = null,
    val verdict: String? = null,
    val suggested_price: String? = null,
    val low_price: String? = null,
    val high_price: String? = null,
    val brand_score: String? = null,
    val commercial_intent: String? = null,
    val buyer_type: String? = null,
    val notes: String? = null,
    val risk_flags: String? = null,
    val owner_id: Int? = null,
    val created_at: String? = null
)
