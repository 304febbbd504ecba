/*
 * Builds the rows of the business setup screen's lazy list by being applied to a LazyListScope,
 * reading Compose state handed in through its constructor. The franchise id and loading flag
 * decide whether the form appears at all. The field states go to the item composables that edit
 * them, and the message states decide whether error or success rows are added. The save button
 * reads the fields when clicked and passes them to the view model, showing progress from isSaving.
 */
package com.valmedex.app.ui.business

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valmedex.app.ui.IshPrimaryButton

internal class BusinessSetupListContent(
    val franchiseId: State<String?>,
    val isLoading: State<Boolean>,
    val brandName: MutableState<String>,
    val tagline: MutableState<String>,
    val primaryColor: MutableState<String>,
    val accentColor: MutableState<String>,
    val buttonColor: MutableState<String>,
    val contactEmail: MutableState<String>,
    val contactPhone: MutableState<String>,
    val website: MutableState<String>,
    val allowedCategory: MutableState<String>,
    val listButtonLabel: MutableState<String>,
    val listingsLabel: MutableState<String>,
    val logoLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    val headerLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    val errorMessage: State<String>,
    val successMessage: State<String>,
    val viewModel: BusinessSetupViewModel,
    val isSaving: State<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Each call rebuilds the row list from the states' current values, so the rows shown change
     * when those states change.
     */
    override fun invoke(listScope: LazyListScope) {
        // The id row is added first in every case, even when the list stops right after it.
        listScope.item { FranchiseIdItem(franchiseId) }
        // A null or empty id ends the list after a hint row, so neither the form nor the save
        // button is shown.
        if (franchiseId.value.isNullOrEmpty()) {
            listScope.item { NoFranchiseItem() }
            return
        }
        // While loading, only the id row and the loading row are shown.
        if (isLoading.value) {
            listScope.item { LoadingItem() }
            return
        }
        listScope.item { BrandingFieldsItem(brandName, tagline) }
        listScope.item { ColorSettingsItem(primaryColor, accentColor, buttonColor) }
        listScope.item { ContactInfoItem(contactEmail, contactPhone, website) }
        listScope.item { CategoryItem(allowedCategory, listButtonLabel, listingsLabel) }
        listScope.item { LogoItem(logoLauncher, headerLauncher) }
        // Message rows are added only for non-empty strings, so the error and success rows can
        // both appear.
        if (errorMessage.value.isNotEmpty()) {
            listScope.item { ErrorItem(errorMessage) }
        }
        if (successMessage.value.isNotEmpty()) {
            listScope.item { SuccessItem(successMessage) }
        }
        listScope.item {
            IshPrimaryButton(
                label = "Save Settings",
                onClick = {
                    val value = franchiseId.value
                    if (value != null) {
                        // Fields are read when the button is clicked, not when the list is built,
                        // so the latest edits are saved; the arguments are positional and must
                        // follow saveBranding's parameter order.
                        viewModel.saveBranding(
                            value,
                            brandName.value,
                            tagline.value,
                            primaryColor.value,
                            accentColor.value,
                            buttonColor.value,
                            contactEmail.value,
                            contactPhone.value,
                            website.value,
                            allowedCategory.value,
                            listButtonLabel.value,
                            listingsLabel.value,
                        )
                    }
                },
                isLoading = isSaving.value,
            )
            // The spacer sits in the same item as the button, so it comes after the button.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
