package com.valmedex.app.ui.misc

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.IshRed
import com.valmedex.app.ui.IshTextField
import com.valmedex.app.ui.SuccessText

/** The branded scaffold with one card of content in a LazyColumn, as the other screens lay out. */
@Composable
private fun MiscScreenFrame(
    session: AppSession,
    logoUrl: String?,
    onMenu: () -> Unit,
    title: String,
    content: @Composable () -> Unit
) {
    val franchiseId = session.franchiseId.collectAsState()
    IshBrandedScaffold(logoUrl, franchiseId.value, onMenu) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                IshCard {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
                        content()
                    }
                }
            }
        }
    }
}

@Composable
fun AddFranchiseScreen(
    session: AppSession,
    viewModel: AddFranchiseViewModel,
    brandingLogoUrl: String?,
    onMenu: () -> Unit,
    onOpenBusinessProfile: () -> Unit
) {
    val isLoading = viewModel.isLoading.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val successMessage = viewModel.successMessage.collectAsState()
    val franchiseId = remember { mutableStateOf("") }
    val franchiseName = remember { mutableStateOf("") }
    val ownerName = remember { mutableStateOf("") }
    val ownerEmail = remember { mutableStateOf("") }
    val ownerPhone = remember { mutableStateOf("") }

    MiscScreenFrame(session, brandingLogoUrl, onMenu, "Add a Business") {
        IshTextField(franchiseId.value, { franchiseId.value = it }, "Franchise ID")
        IshTextField(franchiseName.value, { franchiseName.value = it }, "Franchise Name")
        IshTextField(ownerName.value, { ownerName.value = it }, "Owner Name")
        IshTextField(ownerEmail.value, { ownerEmail.value = it }, "Owner Email")
        IshTextField(ownerPhone.value, { ownerPhone.value = it }, "Owner Phone")
        IshPrimaryButton(
            label = "Create Franchise",
            onClick = {
                viewModel.createFranchise(
                    franchiseId.value,
                    franchiseName.value,
                    ownerName.value,
                    ownerEmail.value,
                    ownerPhone.value,
                    onSuccess = onOpenBusinessProfile
                )
            },
            isLoading = isLoading.value
        )
        ErrorText(errorMessage.value)
        SuccessText(successMessage.value)
    }
}

@Composable
fun DeleteAccountScreen(
    session: AppSession,
    vm: DeleteAccountViewModel,
    logoUrl: String?,
    onBackToMenu: () -> Unit,
    onAccountDeletedToGuest: () -> Unit
) {
    val isLoading = vm.isLoading.collectAsState()
    val error = vm.errorMessage.collectAsState()

    MiscScreenFrame(session, logoUrl, onBackToMenu, "Delete Account") {
        Text(
            "This permanently deletes your account and signs you out. This cannot be undone.",
            color = IshRed
        )
        IshPrimaryButton(
            label = "Delete My Account",
            onClick = { vm.deleteAccount(session, onAccountDeletedToGuest) },
            isLoading = isLoading.value
        )
        IshOutlinedButton("Back to Menu", onBackToMenu, Modifier.fillMaxWidth())
        ErrorText(error.value)
    }
}

@Composable
fun AddDeviceScreen(session: AppSession, logoUrl: String?, onBack: () -> Unit) {
    MiscScreenFrame(session, logoUrl, onBack, "Add a Device") {
        Text(
            "To use your account on another device, install the app there and sign in with the same email and password.",
            color = IshGray
        )
        IshPrimaryButton("Back to Menu", onBack)
    }
}

@Composable
fun ShareAppScreen(session: AppSession, logoUrl: String?, onBack: () -> Unit) {
    val context = LocalContext.current
    MiscScreenFrame(session, logoUrl, onBack, "Share This App") {
        Text("Invite friends to buy and sell with Valmedex.", color = IshGray)
        IshPrimaryButton("Share", {
            val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Join me on Valmedex, the app to list and find anything near you.")
            context.startActivity(Intent.createChooser(send, "Share via"))
        })
        IshOutlinedButton("Back to Menu", onBack, Modifier.fillMaxWidth())
    }
}
