/*
 * Draws a full-screen marketplace menu in Compose: a fixed header with a logo and a Close button,
 * then a scrolling list of grouped rows. Every row first calls onDismiss and then either passes a
 * route string to onNavigate or runs one of the optional refresh or logout callbacks, so the menu
 * is closed before the next action starts. The signed-in user is observed from the AppSession, and
 * the verification rows are shown or hidden from that user's flags. MenuRow and ActionRow give all
 * the rows the same size and padding, and they differ only in colour and the trailing chevron.
 */
package com.valmedex.app.ui.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddBusiness
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PhoneCallback
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.valmedex.app.R
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.SectionLabel
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshBlue
import com.valmedex.app.ui.IshDivider
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshRed

/**
 * The Refresh and Logout rows are left out entirely when their callbacks are null. The caller owns
 * the route strings, which must match its own navigation graph.
 */
@Composable
fun MenuScreen(
    session: AppSession,
    onNavigate: (String) -> Unit,
    onRefresh: (() -> Unit)? = null,
    onLogout: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Collecting the StateFlow as Compose state makes the screen recompose whenever the session's
    // user changes, so the verification rows appear or disappear without reopening the menu.
    val currentUser by session.currentUser.collectAsState()

    // The header and caption stay fixed, and only the inner column below the divider scrolls.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White)
    ) {
        // Top bar: logo and dismiss button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Fit keeps the logo's aspect ratio within the 44dp height.
            Image(
                painter = painterResource(R.drawable.valmedex_franchise_opportunity),
                contentDescription = "Logo",
                modifier = Modifier.height(44.dp),
                contentScale = ContentScale.Fit
            )
            // Close only dismisses and does not navigate anywhere.
            TextButton(
                onClick = onDismiss
            ) {
                Text("Close")
            }
        }

        Text("Marketplace Menu",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = IshGray)

        HorizontalDivider(color = IshDivider)

        // fillMaxSize combined with verticalScroll lets the list take the remaining height and
        // scroll when it has more rows than fit. The horizontal padding comes after the scroll
        // modifier, so it is applied inside the scrolling content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // Each row's onClick dismisses first and then navigates, so the target screen is never
            // opened with the menu still showing.
            SectionLabel("Create Listing")
            MenuRow("Smart List", Icons.Filled.CameraAlt, onClick = { onDismiss(); onNavigate("smart_list") })
            MenuRow("List Domains", Icons.Filled.Language, onClick = { onDismiss(); onNavigate("list_domains") })
            MenuRow("View Domain Offers", Icons.Filled.Forum, onClick = { onDismiss(); onNavigate("view_offers") })

            SectionLabel("Browse Marketplace")
            MenuRow("Browse Domains", Icons.Filled.Language, onClick = { onDismiss(); onNavigate("view_domains") })
            MenuRow("Listings", Icons.Filled.List, onClick = { onDismiss(); onNavigate("listings") })
            MenuRow("Listings Map", Icons.Filled.Map, onClick = { onDismiss(); onNavigate("listings_map") })

            SectionLabel("Business")
            MenuRow("Add a Business", Icons.Filled.AddBusiness, onClick = { onDismiss(); onNavigate("add_franchise") })
            MenuRow("Edit Your Business", Icons.Filled.Business, onClick = { onDismiss(); onNavigate("business_setup") })
            MenuRow("Add a Device", Icons.Filled.PhoneAndroid, onClick = { onDismiss(); onNavigate("add_device") })
            MenuRow("Share This App", Icons.Filled.Share, onClick = { onDismiss(); onNavigate("share_app") })

            SectionLabel("Account")
            MenuRow("Account", Icons.Filled.AccountCircle, onClick = { onDismiss(); onNavigate("account") })

            // Reading the state once into a local value means all three checks below test the same
            // user snapshot.
            val user = currentUser
            // A missing user or a null flag falls back to 0, so the row is shown. Only a value of
            // exactly 1 hides it, which means a flag of 0, 2 or null still shows Verify Email.
            if ((user?.email_verified ?: 0) != 1) {
                MenuRow("Verify Email", Icons.Filled.MarkEmailRead, onClick = { onDismiss(); onNavigate("verify_email") })
            }
            // Follows the same rule as the email check, applied to the phone flag.
            if ((user?.phone_verified ?: 0) != 1) {
                MenuRow("Verify Phone", Icons.Filled.PhoneCallback, onClick = { onDismiss(); onNavigate("verify_phone") })
            }
            // Follows the same rule as the email check, applied to the face flag.
            if ((user?.face_verified ?: 0) != 1) {
                MenuRow("Verify Face", Icons.Filled.Face, onClick = { onDismiss(); onNavigate("verify_face") })
            }

            HorizontalDivider(modifier = Modifier.padding(top = 16.dp), color = IshDivider)
            // This row is set apart by dividers and navigates to the "diana_chat" route.
            MenuRow("Chat with Diana", Icons.Filled.Message, onClick = { onDismiss(); onNavigate("diana_chat") })

            HorizontalDivider(modifier = Modifier.padding(top = 8.dp), color = IshDivider)

            // The refresh action runs the caller's callback rather than a route, and it is only
            // offered when such a callback exists.
            if (onRefresh != null) {
                ActionRow("Refresh", Icons.Filled.Refresh, IshBlue, onClick = { onDismiss(); onRefresh() })
            }
            // Home goes to the "desktop" route and is always present.
            ActionRow("Home", Icons.Filled.Home, IshBlack, onClick = { onDismiss(); onNavigate("desktop") })
            // This row only navigates to the "delete_account" route; it asks for no confirmation
            // and deletes nothing from the menu itself.
            ActionRow("Delete Account", Icons.Filled.Delete, IshRed, onClick = { onDismiss(); onNavigate("delete_account") })
            // Logout is offered only when a logout callback is supplied, and it is invoked after
            // the menu is dismissed.
            if (onLogout != null) {
                ActionRow("Logout", Icons.Filled.Logout, IshRed, onClick = { onDismiss(); onLogout() })
            }

            // The trailing space keeps the last row from sitting flush against the bottom edge
            // when the list is scrolled to its end.
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Navigation row with a fixed IshBlack tint and a trailing chevron.
 */
@Composable
private fun MenuRow(title: String, icon: ImageVector, onClick: () -> Unit) {
    // The padding matches ActionRow, so both kinds of row have the same height and line up in the
    // list.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = title, tint = IshBlack, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(14.dp))
        // Giving the title weight 1f makes it fill the spare width, which pushes the chevron to
        // the row's right edge.
        Text(title, style = MaterialTheme.typography.bodyLarge, color = IshBlack, modifier = Modifier.weight(1f))
        // The chevron has a null description because it is decorative and the row's title already
        // labels the action.
        Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = IshGray, modifier = Modifier.size(18.dp))
    }
}

/**
 * Row whose icon and text share the caller's colour, such as IshRed for Delete Account and Logout.
 */
@Composable
private fun ActionRow(title: String, icon: ImageVector, color: Color, onClick: () -> Unit) {
    // The clickable modifier comes before the padding, so the whole padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = title, tint = color, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(14.dp))
        // Without a weight or a chevron, the text simply ends after the title, which marks these
        // rows as actions rather than navigation rows.
        Text(title, style = MaterialTheme.typography.bodyLarge, color = color)
    }
}
