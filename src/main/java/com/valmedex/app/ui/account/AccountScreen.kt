/*
 * Shows the signed-in user's profile and verification status, the franchise selection, and the
 * account actions, all inside the branded scaffold. Profile and franchise data come from the
 * session's state flows, so the screen redraws whenever the session updates them. The franchise
 * picker works on local copies of the session values, taken once when the screen is first
 * composed. Verification, delete and logout only call the navigation callbacks the caller
 * supplies.
 */
package com.valmedex.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshPrimaryButton

@Composable
fun AccountScreen(
    session: AppSession,
    logoUrl: String?,
    onBack: () -> Unit,
    onOpenEmailVerify: () -> Unit,
    onOpenPhoneVerify: () -> Unit,
    onOpenFaceVerify: () -> Unit,
    onOpenDeleteAccount: () -> Unit,
    onLoggedOut: () -> Unit
) {
    // These are collected as State objects rather than delegated values, because some of them are
    // handed as holders to FranchiseItem.
    val currentUser = session.currentUser.collectAsState()
    val franchiseId = session.franchiseId.collectAsState()
    val availableFranchises = session.availableFranchises.collectAsState()
    // Seeded once from the session, with null becoming "". remember has no key, so later changes
    // in the session do not overwrite what the user has picked here.
    val selectedFranchise = remember { mutableStateOf(session.franchiseId.value ?: "") }
    // The manual key is seeded the same way: once, with null becoming "".
    val manualFranchiseKey = remember { mutableStateOf(session.franchiseKey.value ?: "") }
    // Starts empty and is passed to FranchiseItem, so its text lives in this screen's remembered
    // state.
    val saveMessage = remember { mutableStateOf("") }

    // onBack is passed as the menu click, so the bar's menu button leaves this screen.
    IshBrandedScaffold(logoUrl, franchiseId.value, onBack) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                // The user may be null, for example before the profile loads. Every field then
                // shows "-" and every check shows "No".
                val user = currentUser.value
                IshCard {
                    Text("Account", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                    Text("Username: ${user?.username ?: "-"}")
                    Text("Full Name: ${user?.fullname ?: "-"}")
                    Text("Email: ${user?.email ?: "-"}")
                    Text("Phone: ${user?.phone ?: "-"}")
                    // Only the value 1 counts as verified. A null user or any other value shows
                    // "No" and offers the matching verify button.
                    VerifiedRow("Email verified", user?.email_verified == 1, "Verify Email", onOpenEmailVerify)
                    VerifiedRow("Phone verified", user?.phone_verified == 1, "Verify Phone", onOpenPhoneVerify)
                    VerifiedRow("Face verified", user?.face_verified == 1, "Verify Face", onOpenFaceVerify)
                }
            }
            // The states are passed as holders rather than plain values, so FranchiseItem reads
            // and changes the same state this screen remembers.
            item { FranchiseItem(selectedFranchise, manualFranchiseKey, availableFranchises, session, saveMessage) }
            // The click handler is built from the session instead of a callback from the caller.
            item { IshOutlinedButton("Refresh", LoadProfileAction(session), Modifier.fillMaxWidth()) }
            item { IshOutlinedButton("Delete Account", onOpenDeleteAccount, Modifier.fillMaxWidth()) }
            // Logout only calls onLoggedOut; this screen itself clears nothing in the session.
            item { IshPrimaryButton("Logout", onLoggedOut) }
        }
    }
}

@Composable
private fun VerifiedRow(label: String, verified: Boolean, buttonLabel: String, onVerify: () -> Unit) {
    // VerifiedRow emits directly into the caller's card column without a container of its own. The
    // button shows only when the item is not verified.
    Text("$label: ${if (verified) "Yes" else "No"}", color = IshGray)
    if (!verified) IshOutlinedButton(buttonLabel, onVerify, Modifier.fillMaxWidth())
}
