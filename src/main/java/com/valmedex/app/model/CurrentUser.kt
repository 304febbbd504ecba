/*
 * Holds profile and account-status fields for one user, all nullable and null by default.
 */
package com.valmedex.app.model

/**
 * The verification, certification, posting and admin fields are typed as Int rather than Boolean,
 * and trust_score is a String.
 */
data class CurrentUser(
    val id: Int? = null,
    val username: String? = null,
    val fullname: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val bio: String? = null,
    val face_verified: Int? = null,
    val email_verified: Int? = null,
    val phone_verified: Int? = null,
    val franchise_id: String? = null,
    val trust_score: String? = null,
    val certified_by_valmedex: Int? = null,
    val can_post: Int? = null,
    val posting_suspended_reason: String? = null,
    val is_admin: Int? = null
)
