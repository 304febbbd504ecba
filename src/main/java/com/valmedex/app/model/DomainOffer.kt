/*
 * Records an offer on a domain name, with buyer contact details, status, and seller and buyer
 * integer ids; every field may be null.
 */
package com.valmedex.app.model

data class DomainOffer(
    val id: Int? = null,
    val domain_name: String? = null,
    val offer_amount: String? = null,
    val buyer_name: String? = null,
    val buyer_email: String? = null,
    val status: String? = null,
    val created_at: String? = null,
    val seller_id: Int? = null,
    val buyer_id: Int? = null
)
