/*
 * Item-sized pieces of the business editing screen. Most are extensions on LazyItemScope, so they
 * can only be called from inside a LazyColumn item block. Editable fields take MutableState
 * holders owned by the caller, and every keystroke writes straight into the caller's state. Image
 * picking goes through launchers the caller creates, so the pick results arrive in the caller's
 * callbacks, not here.
 */
package com.valmedex.app.ui.business

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmedex.app.ui.CardTitle
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshTextField
import com.valmedex.app.ui.SuccessText

/**
 * Takes a State holder and reads it here, so a null franchise shows "-".
 */
@Composable
internal fun LazyItemScope.FranchiseIdItem(franchiseId: State<String?>) {
    Text("Edit Your Business", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
    Text("Franchise: ${franchiseId.value ?: "-"}", color = IshGray)
}

/**
 * Shown in place of the editing cards when no franchise is set.
 */
@Composable
internal fun LazyItemScope.NoFranchiseItem() {
    IshCard {
        Text("No franchise is set. Add a business or pick one of your franchises in Account first.", color = IshGray)
    }
}

/**
 * Centred across the full width so the spinner sits in the middle of the list rather than at its
 * start.
 */
@Composable
internal fun LazyItemScope.LoadingItem() {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = IshBlack)
    }
}

/**
 * Each field writes its new text straight into the caller's state, so the caller sees edits
 * without any save step here.
 */
@Composable
internal fun LazyItemScope.BrandingFieldsItem(brandName: MutableState<String>, tagline: MutableState<String>) {
    IshCard {
        CardTitle("Branding")
        IshTextField(brandName.value, { brandName.value = it }, "Brand Name")
        Spacer(Modifier.height(8.dp))
        IshTextField(tagline.value, { tagline.value = it }, "Tagline")
    }
}

/**
 * Emits only the title and fields, with no card and no LazyItemScope receiver, so the caller
 * supplies the card around it.
 */
@Composable
internal fun ColorSettingsCardContent(
    primaryColor: MutableState<String>,
    accentColor: MutableState<String>,
    buttonColor: MutableState<String>
) {
    CardTitle("Colors")
    IshTextField(primaryColor.value, { primaryColor.value = it }, "Primary Color")
    Spacer(Modifier.height(8.dp))
    IshTextField(accentColor.value, { accentColor.value = it }, "Accent Color")
    Spacer(Modifier.height(8.dp))
    IshTextField(buttonColor.value, { buttonColor.value = it }, "Button Color")
}

@Composable
internal fun LazyItemScope.CategoryItem(
    allowedCategory: MutableState<String>,
    listButtonLabel: MutableState<String>,
    listingsLabel: MutableState<String>
) {
    IshCard {
        CardTitle("Listings")
        // The change handlers here are built from the state each field shows, instead of the
        // inline lambdas used in the other cards.
        IshTextField(allowedCategory.value, SetAllowedCategory(allowedCategory), "Allowed Category")
        Spacer(Modifier.height(8.dp))
        IshTextField(listButtonLabel.value, SetListButtonLabel(listButtonLabel), "List Button Label")
        Spacer(Modifier.height(8.dp))
        IshTextField(listingsLabel.value, SetListingsLabel(listingsLabel), "Listings Label")
    }
}

/**
 * The two launchers are owned by the caller and return a nullable Uri; with the picker contract, a
 * null result means the user cancelled.
 */
@Composable
internal fun LazyItemScope.LogoItem(
    logoLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    headerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>
) {
    IshCard {
        CardTitle("Images")
        // ImageOnly limits the system picker to images, so videos cannot be chosen as a logo or
        // header.
        IshOutlinedButton("Upload Logo", {
            logoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }, Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        IshOutlinedButton("Upload Header Image", {
            headerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }, Modifier.fillMaxWidth())
    }
}

/**
 * Reads the holder at this point, so only this item recomposes when the message changes; an empty
 * message shows nothing.
 */
@Composable
internal fun LazyItemScope.ErrorItem(errorMessage: State<String>) {
    ErrorText(errorMessage.value)
}

/**
 * Works like ErrorItem: an empty message emits nothing.
 */
@Composable
internal fun LazyItemScope.SuccessItem(successMessage: State<String>) {
    SuccessText(successMessage.value)
}
