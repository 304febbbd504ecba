/*
 * Holds the route strings used for navigation; LISTING_DETAIL and OFFER_DETAIL contain a brace
 * placeholder that a concrete argument replaces when navigating.
 */
package com.valmedex.app.ui

object Routes {
    const val WELCOME     = "welcome"
    const val AUTH        = "auth"
    const val MENU             = "menu"
    const val LISTINGS         = "listings"
    const val LISTINGS_MAP     = "listings_map"
    /**
     * The {listingId} segment must match what listingDetail fills in, or the built route will not
     * match this pattern.
     */
    const val LISTING_DETAIL   = "listing_detail/{listingId}"
    const val ACCOUNT          = "account"
    const val SMART_LIST       = "smart_list"
    const val ADD_DEVICE       = "add_device"
    const val DIANA_CHAT       = "diana_chat"
    const val SHARE_APP        = "share_app"
    const val DESKTOP          = "desktop"
    const val LIST_DOMAINS     = "list_domains"
    const val VIEW_DOMAINS     = "view_domains"
    const val ADD_FRANCHISE    = "add_franchise"
    const val BUSINESS_SETUP   = "business_setup"
    const val VIEW_OFFERS      = "view_offers"
    const val VERIFY_PHONE     = "verify_phone"
    const val VERIFY_EMAIL     = "verify_email"
    const val VERIFY_FACE      = "verify_face"
    const val OFFER_DETAIL     = "offer_detail/{offerId}"
    const val DELETE_ACCOUNT   = "delete_account"

    /**
     * Fills the placeholder with the id, e.g. 42 gives "listing_detail/42".
     */
    fun listingDetail(listingId: Int) = "listing_detail/$listingId"
}
