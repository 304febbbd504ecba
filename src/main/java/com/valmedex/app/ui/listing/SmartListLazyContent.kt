/*
 * Builds the rows of the smart listing form from fixed flags and shared Compose state holders. The
 * class implements a function of LazyListScope, so it can be handed over wherever a LazyColumn
 * expects its content lambda. Each call to invoke appends items from top to bottom. Optional
 * sections depend on state values read at the time invoke runs. The same field holders are given
 * to the input sections and to the submit row, so text typed in one row is what the submit row
 * reads.
 */
package com.valmedex.app.ui.listing

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.valmedex.app.model.SmartListPayload

// Fills the smart listing LazyColumn; optional sections depend on the flags and current state.
internal class SmartListLazyContent(
    private val canPost: Boolean,
    private val isAircraft: Boolean,
    private val isMarine: Boolean,
    private val emailVerified: Boolean,
    private val phoneVerified: Boolean,
    private val faceVerified: Boolean,
    private val hasFranchise: Boolean,
    private val capturedBitmap: MutableState<Bitmap?>,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val galleryLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val isAnalyzing: State<Boolean>,
    private val analysisResult: State<SmartListPayload?>,
    private val title: MutableState<String>,
    private val price: MutableState<String>,
    private val category: MutableState<String>,
    private val description: MutableState<String>,
    private val address: MutableState<String>,
    private val showLocation: MutableState<Boolean>,
    private val ownerEmail: MutableState<String>,
    private val ownerPhone: MutableState<String>,
    private val contactName: MutableState<String>,
    private val contactNumber: MutableState<String>,
    private val aircraftTail: MutableState<String>,
    private val aircraftMake: MutableState<String>,
    private val aircraftModel: MutableState<String>,
    private val aircraftYear: MutableState<String>,
    private val aircraftEngine: MutableState<String>,
    private val aircraftHours: MutableState<String>,
    private val marineMake: MutableState<String>,
    private val marineModel: MutableState<String>,
    private val marineYear: MutableState<String>,
    private val marineEngine: MutableState<String>,
    private val marineLength: MutableState<String>,
    private val marineMmsi: MutableState<String>,
    private val errorMessage: State<String>,
    private val successMessage: State<String>,
    private val isSubmitting: State<Boolean>,
    private val viewModel: SmartListViewModel,
    private val uploadedImagePath: State<String>,
    private val franchiseId: State<String?>,
    private val latitude: MutableState<Double?>,
    private val longitude: MutableState<Double?>
)
 : (LazyListScope) -> Unit {
    // Header, photo capture, details, location, seller contact and submit rows are always added;
    // the other rows appear only when their check passes. For example, with canPost false,
    // isAircraft true and no analysis, error or success, the list holds eight items: header,
    // notice, photo, details, location, contact, aircraft, submit.
    override operator fun invoke(scope: LazyListScope) {
        scope.item { SmartListHeader() }
        // The notice gets all four verification flags, so it can show which checks are still
        // unmet.
        if (!canPost) {
            scope.item { SmartListVerificationNotice(emailVerified, phoneVerified, faceVerified, hasFranchise) }
        }
        scope.item { SmartListPhotoCapture(capturedBitmap, cameraPermissionLauncher, galleryLauncher) }
        if (isAnalyzing.value) {
            scope.item { SmartListAnalyzing() }
        }
        // Copying the value into a local lets the null check smart-cast it, and the item lambda
        // captures that same non-null payload.
        val res = analysisResult.value
        if (res != null) {
            scope.item { SmartListAnalysisResult(res) }
        }
        scope.item { SmartListDetails(title, price, category, description) }
        scope.item { SmartListLocation(address, showLocation) }
        scope.item { SellerContactItem(ownerEmail, ownerPhone, contactName, contactNumber) }
        if (isAircraft) {
            // Unlike the other sections, the aircraft section is an object, and its Content is
            // called inside a with block.
            scope.item { with(AircraftDetailsItem(aircraftTail, aircraftMake, aircraftModel, aircraftYear, aircraftEngine, aircraftHours)) { Content() } }
        }
        if (isMarine) {
            scope.item { SmartListMarine(marineMake, marineModel, marineYear, marineEngine, marineLength, marineMmsi) }
        }
        // An empty string means no message. The error and success checks are independent, so both
        // rows can appear together.
        if (errorMessage.value.isNotEmpty()) {
            scope.item { SmartListError(errorMessage) }
        }
        if (successMessage.value.isNotEmpty()) {
            scope.item { SmartListSuccess(successMessage) }
        }
        // Submit receives canPost and every field holder, including both the aircraft and the
        // marine fields, whatever isAircraft and isMarine are.
        scope.item { SmartListSubmit(canPost, isSubmitting, title, price, category, viewModel, description, uploadedImagePath, franchiseId, latitude, longitude, address, showLocation, ownerEmail, ownerPhone, contactName, contactNumber, aircraftTail, aircraftMake, aircraftModel, aircraftYear, aircraftEngine, aircraftHours, marineMake, marineModel, marineYear, marineEngine, marineLength, marineMmsi) }
    }
}
