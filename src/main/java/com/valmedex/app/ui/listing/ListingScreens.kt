/*
 * Renders listings three ways: a paged list, a single detail view, and a list of listings with
 * coordinates that opens a map app when tapped. Each screen sits in the branded scaffold with the
 * session's franchise id in the bar. Each screen collects its view model's listing, loading and
 * error flows and starts a load from a LaunchedEffect when it enters composition. The list and map
 * screens both use a ListingsViewModel and load with reset = true on entry, and the row and
 * spinner pieces here are also used by the dashboard.
 */
package com.valmedex.app.ui.listing

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import coil.compose.AsyncImage
import com.valmedex.app.model.Listing
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshPrimaryButton

/**
 * One listing as a card: image when it has one, title, price and category. Used by the dashboard
 * and the listings screen.
 */
@Composable
internal fun ListingRow(listing: Listing, onClick: () -> Unit) {
    // The click is on a Box around the card, so the whole card, including the image, is the tap
    // target.
    Box(modifier = Modifier.clickable(onClick = onClick)) {
        IshCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The image appears only when the listing has a URL. The padding sits inside the
                // 64 dp size, so the image is drawn 52x64 dp and the last 12 dp serve as the gap
                // before the text.
                listing.imageUrl?.let { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = listing.safeTitle,
                        modifier = Modifier.size(64.dp).padding(end = 12.dp),
                        contentScale = ContentScale.Crop
                    )
                }
                Column {
                    Text(listing.safeTitle, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                    Text(listing.safeDisplayPrice, color = IshGray, style = MaterialTheme.typography.bodySmall)
                    // The category line is left out when the category is null.
                    listing.category?.let { Text(it, color = IshGray, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}

/** The spinner shown while a list or a listing loads. */
@Composable
internal fun LoadingRow() {
    // Padded on all sides so it takes a row of its own between other items.
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = IshBlack)
    }
}

@Composable
fun ListingsScreen(
    session: AppSession,
    vm: ListingsViewModel,
    logoUrl: String?,
    onOpenMenu: () -> Unit,
    onOpenListing: (Listing) -> Unit
) {
    val franchiseId by session.franchiseId.collectAsState()
    val listings by vm.listings.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val errorMessage by vm.errorMessage.collectAsState()

    LaunchedEffect(Unit) {
        // Only this first load passes reset = true. The Load more button later calls loadListings
        // with its defaults.
        vm.loadListings(reset = true)
    }

    IshBrandedScaffold(logoUrl, franchiseId, onOpenMenu) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { Text("Listings", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }
            items(listings) { listing ->
                ListingRow(listing, onClick = { onOpenListing(listing) })
            }
            // The error sits between the list and the Load more button, so it appears right where
            // the user tapped.
            item { ErrorText(errorMessage) }
            // While a page loads the button is disabled and shows the spinner.
            item { IshPrimaryButton(label = "Load more", onClick = { vm.loadListings() }, isLoading = isLoading) }
        }
    }
}

@Composable
fun ListingDetailScreen(
    session: AppSession,
    vm: ListingDetailViewModel,
    backStackEntry: NavBackStackEntry,
    logoUrl: String?,
    onOpenMenu: () -> Unit
) {
    // A missing or non-numeric argument becomes 0. For example, "abc" gives null from toIntOrNull
    // and then 0, and that id is what gets loaded.
    val listingId = backStackEntry.arguments?.getString("listingId")?.toIntOrNull() ?: 0
    val franchiseId by session.franchiseId.collectAsState()
    val listing by vm.listing.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val errorMessage by vm.errorMessage.collectAsState()

    // Keyed on the id, so opening a different listing on the same entry reloads it, while
    // recompositions with the same id do not.
    LaunchedEffect(listingId) {
        vm.loadListing(listingId)
    }

    IshBrandedScaffold(logoUrl, franchiseId, onOpenMenu) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            if (isLoading) {
                item { LoadingRow() }
            }
            item { ErrorText(errorMessage) }
            // The view model is shared by every detail entry and keeps the last listing it loaded,
            // so only a listing with this entry's id is shown.
            listing?.takeIf { it.id == listingId }?.let { l ->
                l.imageUrl?.let { url ->
                    item {
                        // Full width at a fixed 240 dp height; Crop fills that box and trims
                        // whatever overflows.
                        AsyncImage(
                            model = url,
                            contentDescription = l.safeTitle,
                            modifier = Modifier.fillMaxWidth().height(240.dp),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                item { Text(l.safeTitle, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)) }
                item { Text(l.safeDisplayPrice, style = MaterialTheme.typography.titleMedium) }
                item { Text(l.safeDescription, style = MaterialTheme.typography.bodyMedium) }
                // Category and address each add an item only when they are non-null.
                l.category?.let { item { Text("Category: $it", color = IshGray) } }
                l.address?.let { item { Text("Address: $it", color = IshGray) } }
            }
        }
    }
}

@Composable
fun ListingsMapScreen(
    session: AppSession,
    vm: ListingsViewModel,
    logoUrl: String?,
    onOpenMenu: () -> Unit
) {
    val context = LocalContext.current
    val franchiseId by session.franchiseId.collectAsState()
    val listings by vm.listings.collectAsState()
    val isLoading by vm.isLoading.collectAsState()
    val errorMessage by vm.errorMessage.collectAsState()

    // There is no paging control on this screen, so only the listings loaded by this call are ever
    // considered.
    LaunchedEffect(Unit) {
        vm.loadListings(reset = true)
    }

    // Only listings whose both coordinates parse as numbers are shown.
    val located = listings.mapNotNull { l ->
        val lat = l.latitude?.trim()?.toDoubleOrNull()
        val lng = l.longitude?.trim()?.toDoubleOrNull()
        // Both values are trimmed before parsing, so " 40.7 " works. If either is missing or
        // unparseable, such as lat "40.7" with lng "", the listing is dropped.
        if (lat != null && lng != null) Triple(l, lat, lng) else null
    }

    IshBrandedScaffold(logoUrl, franchiseId, onOpenMenu) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { Text("Listings Map", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) }
            if (isLoading) {
                item { LoadingRow() }
            }
            item { ErrorText(errorMessage) }
            // The empty-state text is shown only when not loading, so it does not sit next to the
            // spinner while listings are still arriving.
            if (!isLoading && located.isEmpty()) {
                item { Text("No listings with a location.", color = IshGray) }
            }
            items(located) { (listing, lat, lng) ->
                Box(modifier = Modifier.clickable {
                    // The device's map app shows the point; the label names the listing.
                    val uri = Uri.parse("geo:$lat,$lng?q=" + Uri.encode("$lat,$lng(${listing.safeTitle})"))
                    // The geo URI puts the coordinates in the path and repeats them in an encoded
                    // query with the title as a label. For lat 40.5, lng -3.2 and title "Loft",
                    // the query encodes "40.5,-3.2(Loft)". If no app handles the intent, the
                    // exception is caught and the tap does nothing.
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (_: ActivityNotFoundException) {
                    }
                }) {
                    IshCard {
                        Text(listing.safeTitle, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                        listing.address?.let { Text(it, color = IshGray, style = MaterialTheme.typography.bodySmall) }
                        // Shows the parsed doubles, not the raw strings, so "40.70" is displayed
                        // as 40.7.
                        Text("$lat, $lng", color = IshGray, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
