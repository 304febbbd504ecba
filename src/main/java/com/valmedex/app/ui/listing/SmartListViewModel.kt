/*
 * Turns a photo into a marketplace listing in two stages, publishing progress and results through
 * read-only StateFlows. analyzeImage compresses the bitmap once and sends the same base64 text
 * first to an upload call and then to an analysis call. It publishes the stored image path and a
 * SmartListPayload. createListing posts the user-confirmed fields, and it takes imagePath as an
 * argument rather than reading uploadedImagePath, so the screen must pass the uploaded path back
 * in. Both methods run in viewModelScope, share errorMessage, and clear their busy flag in finally
 * whatever the outcome.
 */
package com.valmedex.app.ui.listing

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.AnalyzeListingRequest
import com.valmedex.app.model.CreateFullListingRequest
import com.valmedex.app.model.SmartListPayload
import com.valmedex.app.model.UploadImageRequest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SmartListViewModel : ViewModel() {

    private val _isAnalyzing = MutableStateFlow(false)
    val isAnalyzing: StateFlow<Boolean> = _isAnalyzing.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * An empty string means no error. Each of the two methods resets it to empty before its
     * request, so observers can treat an empty value as nothing to show.
     */
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    /**
     * Only createListing writes this, and nothing in the class clears it. A later failed
     * submission therefore leaves the earlier success text in place.
     */
    private val _successMessage = MutableStateFlow("")
    val successMessage: StateFlow<String> = _successMessage.asStateFlow()

    /**
     * This stays null until an analysis returns a usable body. It also stays null when a
     * successful response carries neither the smartlist nor the analysis form.
     */
    private val _analysisResult = MutableStateFlow<SmartListPayload?>(null)
    val analysisResult: StateFlow<SmartListPayload?> = _analysisResult.asStateFlow()

    private val _uploadedImagePath = MutableStateFlow("")
    val uploadedImagePath: StateFlow<String> = _uploadedImagePath.asStateFlow()

    /**
     * This is only ever set to true in this class. Nothing here resets it, so after the first
     * successful submission it stays true.
     */
    private val _listingCreated = MutableStateFlow(false)
    val listingCreated: StateFlow<Boolean> = _listingCreated.asStateFlow()

    /**
     * Takes a Bitmap, base64 encodes it, uploads it, then calls AI analysis.
     */
    fun analyzeImage(
        bitmap: Bitmap,
        latitude: Double?,
        longitude: Double?,
        address: String?,
        city: String?,
        region: String?,
        country: String?
    ) {
        viewModelScope.launch {
            _isAnalyzing.value = true
            _errorMessage.value = ""
            // The previous result and uploaded path are cleared so observers never see an old
            // analysis, and no listing takes the earlier photo, while a new one runs.
            _analysisResult.value = null
            _uploadedImagePath.value = ""

            try {
                // Step 1: Convert bitmap to base64
                val baos = ByteArrayOutputStream()
                // JPEG quality 82 is on the 0–100 scale. These bytes are encoded once and sent to
                // both the upload and the analysis request, so the photo is not compressed twice.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, baos)
                // NO_WRAP keeps the base64 text on one line with no inserted newlines.
                val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)

                // Step 2: Upload image to server
                val uploadResponse = ApiClient.apiService.uploadListingImage(
                    UploadImageRequest(base64_image = base64, file_extension = "jpg")
                )
                // The image path is stored only when the HTTP call succeeds and the body reports
                // success. Otherwise it stays empty.
                if (uploadResponse.isSuccessful && uploadResponse.body()?.success == true) {
                    // If the body reports success but has no image_path, the path falls back to an
                    // empty string, the same as a failed upload.
                    _uploadedImagePath.value = uploadResponse.body()?.image_path ?: ""
                }
                // Continue even if upload fails — still try AI analysis

                // Step 3: AI analysis
                val analysisResponse = ApiClient.apiService.analyzeListing(
                    body = AnalyzeListingRequest(
                        image_base64 = base64,
                        latitude = latitude,
                        longitude = longitude,
                        address = address,
                        city = city,
                        region = region,
                        country = country
                    )
                )

                // Only the HTTP status decides this branch. A successful status with an unusable
                // body sets no error message and leaves analysisResult null.
                if (analysisResponse.isSuccessful) {
                    val body = analysisResponse.body()
                    // The smartlist form is preferred. If only analysis is present, its fields are
                    // copied across and its price becomes suggested_price: an analysis with price
                    // "120" yields a payload with suggested_price "120".
                    val smartlist = body?.smartlist ?: body?.analysis?.let { a ->
                        SmartListPayload(
                            category = a.category,
                            title = a.title,
                            description = a.description,
                            suggested_price = a.price,
                            confidence = a.confidence,
                            questions = a.questions
                        )
                    }
                    _analysisResult.value = smartlist
                } else {
                    _errorMessage.value = "AI analysis failed. You can still fill in details manually."
                }
            } catch (e: Exception) {
                // Compression, encoding and both network calls all end here. If the failure comes
                // during analysis, the uploaded path may already be set and stays set.
                _errorMessage.value = "Error: ${e.message}"
            } finally {
                // Clearing the flag in finally means a thrown exception never leaves the screen
                // showing analysis in progress.
                _isAnalyzing.value = false
            }
        }
    }

    /**
     * Creates the final listing after user fills in / confirms details.
     */
    fun createListing(
        title: String,
        price: String,
        category: String,
        description: String,
        imagePath: String,
        franchiseId: String?,
        latitude: String?,
        longitude: String?,
        address: String?,
        showLocation: Boolean,
        ownerEmail: String?,
        ownerPhone: String?,
        contactName: String?,
        contactNumber: String?,
        aircraftTail: String?,
        aircraftMake: String?,
        aircraftModel: String?,
        aircraftYear: String?,
        aircraftEngine: String?,
        aircraftHours: String?,
        marineMake: String?,
        marineModel: String?,
        marineYear: String?,
        marineEngine: String?,
        marineLength: String?,
        marineMmsi: String?
    ) {
        viewModelScope.launch {
            _isSubmitting.value = true
            _errorMessage.value = ""
            try {
                // showLocation is sent as 1 or 0. contactNumber goes to the contact_number
                // field.
                val response = ApiClient.apiService.createFullListing(
                    body = CreateFullListingRequest(
                        title = title,
                        price = price,
                        category = category,
                        description = description,
                        image_path = imagePath,
                        latitude = latitude,
                        longitude = longitude,
                        address = address,
                        show_location = if (showLocation) 1 else 0,
                        franchise_id = franchiseId,
                        owner_email = ownerEmail,
                        owner_phone = ownerPhone,
                        contact_number = contactNumber,
                        contact_name = contactName,
                        aircraft_tail = aircraftTail,
                        aircraft_make = aircraftMake,
                        aircraft_model = aircraftModel,
                        aircraft_year = aircraftYear,
                        aircraft_engine = aircraftEngine,
                        aircraft_hours = aircraftHours,
                        marine_make = marineMake,
                        marine_model = marineModel,
                        marine_year = marineYear,
                        marine_engine = marineEngine,
                        marine_length = marineLength,
                        marine_mmsi = marineMmsi
                    )
                )
                // The body is read once before the check so the failure branch can show the
                // server's own error text.
                val body = response.body()
                // Both the HTTP status and the body's ok flag must hold. A 2xx response with ok
                // false or missing counts as a failure.
                if (response.isSuccessful && body?.ok == true) {
                    _listingCreated.value = true
                    _successMessage.value = "Listing created successfully!"
                } else {
                    // The server's error string is preferred. The generic text is used when there
                    // is no body or it has no error.
                    _errorMessage.value = body?.error ?: "Failed to create listing."
                }
            } catch (e: Exception) {
                // An exception with no message falls back to "Network error.", so the error flow
                // is never set to empty on failure.
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                // Like the analysis flag, this is released in finally, so a failed or thrown
                // submission never leaves the form stuck as submitting.
                _isSubmitting.value = false
            }
        }
    }
}
