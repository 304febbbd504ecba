/*
 * The landing screen after sign-in. It shows the session's connection message, buttons to the
 * smart feed and the full list, and the dashboard's listings, inside the branded scaffold. On
 * entering composition it asks the view model to load its listings and the session to run its
 * connection check. Both results flow back through the collected state, so the screen redraws as
 * they arrive.
 */
package com.valmedex.app.ui.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valmedex.app.model.Listing
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.listing.ListingRow
import com.valmedex.app.ui.listing.LoadingRow

@Composable
fun DashboardScreen(
    session: AppSession,
    vm: DashboardViewModel,
    logoUrl: String?,
    onOpenMenu: () -> Unit,
    onOpenListing: (Listing) -> Unit,
    onOpenSmartFeed: () -> Unit,
    onOpenAllListings: () -> Unit
) {
    val franchiseId by session.franchiseId.collectAsState()
    val connectMessage by session.connectMessage.collectAsState()
    val listings by vm.listings.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val errorMessage by vm.errorMessage.collectAsState()

    // The Unit key runs this block once each time the dashboard enters composition, such as on
    // first show or on returning to it. Recompositions do not run it again.
    LaunchedEffect(Unit) {
        vm.loadListings()
        session.connectCheck()
    }

    IshBrandedScaffold(logoUrl, franchiseId, onOpenMenu) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The connection message is always given an item. An empty message still adds a blank
            // row with list spacing around it.
            item { Text(connectMessage, color = IshGray, style = MaterialTheme.typography.bodySmall) }
            item { IshPrimaryButton(label = "Smart List", onClick = onOpenSmartFeed) }
            item { IshOutlinedButton("All Listings", onClick = onOpenAllListings, modifier = Modifier.fillMaxWidth()) }
            // The spinner is added above the list only while loading, and listings that are
            // already loaded stay visible below it.
            if (isLoading) {
                item { LoadingRow() }
            }
            // The error item is always present but renders nothing when the message is empty.
            item { ErrorText(errorMessage) }
            // No key is given, so rows are tracked by their position in the list.
            items(listings) { listing ->
                ListingRow(listing, onClick = { onOpenListing(listing) })
            }
        }
    }
}
