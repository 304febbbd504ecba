/*
 * Composes a form screen for editing a franchise's branding. It collects session and view-model
 * flows as state and keeps each editable field in its own remembered state. It passes all of
 * these, plus two image-picker launchers, to BusinessSetupListContent inside the branded scaffold.
 * Loading runs as a chain: a franchise id arriving triggers loadBranding, the view model's
 * branding flow then updates, and that overwrites the local fields. Picked images are decoded and
 * handed to the view model's upload methods for the current franchise id.
 */
package com.valmedex.app.ui.business

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.decodePickedImage
import kotlinx.coroutines.launch

@Composable
fun BusinessSetupScreen(
    session: AppSession,
    viewModel: BusinessSetupViewModel,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit
) {
    // franchiseId is kept as State rather than read once, so the load effect and the picker
    // callbacks see its latest value; while it is null, nothing is loaded or uploaded.
    val franchiseId = session.franchiseId.collectAsState()
    val branding = viewModel.branding.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()
    val isSaving = viewModel.isSaving.collectAsState()
    val errorMessage = viewModel.errorMessage.collectAsState()
    val successMessage = viewModel.successMessage.collectAsState()

    // Form field states — initialized from loaded branding
    val brandName = remember { mutableStateOf("") }
    val tagline = remember { mutableStateOf("") }
    // These defaults match the fallbacks used below when loaded branding has null colors, so a
    // colour field shows the same value before a load as after a load with no colour set.
    val primaryColor = remember { mutableStateOf("#000000") }
    val accentColor = remember { mutableStateOf("#333333") }
    val buttonColor = remember { mutableStateOf("#000000") }
    val contactEmail = remember { mutableStateOf("") }
    val contactPhone = remember { mutableStateOf("") }
    val website = remember { mutableStateOf("") }
    val allowedCategory = remember { mutableStateOf("") }
    val listButtonLabel = remember { mutableStateOf("") }
    val listingsLabel = remember { mutableStateOf("") }

    // Populate form when branding loads
    LaunchedEffect(branding.value) {
        // Each new branding value replaces every field, discarding any unsaved edits; a null
        // branding value leaves the fields as they are. The effect restarts only when
        // branding.value changes.
        branding.value?.let {
            brandName.value = it.brand_name ?: ""
            tagline.value = it.tagline ?: ""
            primaryColor.value = it.primary_color ?: "#000000"
            accentColor.value = it.accent_color ?: "#333333"
            buttonColor.value = it.button_color ?: "#000000"
            contactEmail.value = it.contact_email ?: ""
            contactPhone.value = it.contact_phone ?: ""
            website.value = it.website ?: ""
            allowedCategory.value = it.allowed_category ?: ""
            listButtonLabel.value = it.list_button_label ?: ""
            listingsLabel.value = it.listings_label ?: ""
        }
    }

    // Reloads whenever the session's franchise id changes; a null id loads nothing and leaves the
    // form holding whatever it showed before.
    LaunchedEffect(franchiseId.value) {
        franchiseId.value?.let { viewModel.loadBranding(it) }
    }

    val context = LocalContext.current
    // This scope is tied to the composition, so a decode launched in it is cancelled if the screen
    // leaves composition before the decode finishes.
    val scope = rememberCoroutineScope()

    // Logo picker
    val logoLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let {
            // A null uri means the picker closed without a choice, and nothing happens. The image
            // is decoded off the main thread, scaled down, and uploaded only if it can be read and
            // franchiseId is set when the pick returns; otherwise it is dropped.
            scope.launch {
                val bitmap = decodePickedImage(context, it) ?: return@launch
                // franchiseId is read after decoding completes, so a franchise change during the
                // decode sends the logo to the new id.
                franchiseId.value?.let { fid -> viewModel.uploadLogo(bitmap, fid) }
            }
        }
    }

    // Header picker
    val headerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        uri?.let {
            // Same path as the logo picker but routed to uploadHeaderImage; an unreadable image or
            // a null franchise id drops the pick without any message.
            scope.launch {
                val bitmap = decodePickedImage(context, it) ?: return@launch
                franchiseId.value?.let { fid -> viewModel.uploadHeaderImage(bitmap, fid) }
            }
        }
    }

    // The State holders themselves, not their current values, are passed to
    // BusinessSetupListContent, so the list content reads the latest values and can write edits
    // back into the same fields that the load effect fills.
    IshBrandedScaffold(brandingLogoUrl, franchiseId.value, onMenuClick) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = BusinessSetupListContent(
                franchiseId = franchiseId,
                isLoading = isLoading,
                brandName = brandName,
                tagline = tagline,
                primaryColor = primaryColor,
                accentColor = accentColor,
                buttonColor = buttonColor,
                contactEmail = contactEmail,
                contactPhone = contactPhone,
                website = website,
                allowedCategory = allowedCategory,
                listButtonLabel = listButtonLabel,
                listingsLabel = listingsLabel,
                logoLauncher = logoLauncher,
                headerLauncher = headerLauncher,
                errorMessage = errorMessage,
                successMessage = successMessage,
                viewModel = viewModel,
                isSaving = isSaving
            )
        )
    }
}
