/*
 * Maps a tapped Listing to navigation by passing only its id to Routes.listingDetail, then pushing
 * that route.
 */
package com.valmedex.app

import androidx.navigation.NavHostController
import com.valmedex.app.model.Listing
import com.valmedex.app.ui.Routes

internal class OpenListingDetail(
    private val navController: NavHostController,
) : (Listing) -> Unit {
    override fun invoke(listing: Listing) {
        navController.navigate(Routes.listingDetail(listing.id))
    }
}
