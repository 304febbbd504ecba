/*
 * Holds a franchise's branding settings for a setup screen and exposes them, plus loading, saving
 * and message state, as read-only StateFlows backed by private MutableStateFlows. loadBranding
 * fetches the branding into the branding flow, and saveBranding sends the edited fields as one
 * string map. Each upload compresses a Bitmap to base64 JPEG, posts it, and on success awaits a
 * fresh loadBranding so the form shows the new image. isLoading is shared by the load and both
 * uploads, while saving uses its own isSaving flag.
 */
package com.valmedex.app.ui.business

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.FranchiseBranding
import com.valmedex.app.model.UploadImageRequest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class BusinessSetupViewModel : ViewModel() {

    /**
     * Stays null until the first successful load, and a failed load leaves the previous value in
     * place.
     */
    private val _branding = MutableStateFlow<FranchiseBranding?>(null)
    val branding: StateFlow<FranchiseBranding?> = _branding.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    /**
     * An empty string means no message; each operation clears this flow when it starts.
     */
    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow("")
    val successMessage: StateFlow<String> = _successMessage.asStateFlow()

    /**
     * Returns the launched Job so callers can wait for the reload to finish, as both upload
     * methods do.
     */
    fun loadBranding(franchiseId: String): Job {
        return viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                // The first parameter of the service call keeps its default value
                val response = ApiClient.apiService.getBranding(
                    body = mapOf("franchise_id" to franchiseId)
                )
                // Both conditions are required: an HTTP success whose body is null or has ok false
                // or null still goes to the error branch.
                if (response.isSuccessful && response.body()?.ok == true) {
                    _branding.value = response.body()?.branding
                } else {
                    // Prefers the server's own error text and falls back to the fixed message when
                    // the body or its error field is null.
                    _errorMessage.value = response.body()?.error ?: "Failed to load branding."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                // Runs on success, failure and exception alike, so the loading flag is never left
                // on after this coroutine ends.
                _isLoading.value = false
            }
        }
    }

    fun saveBranding(
        franchiseId: String,
        brandName: String,
        tagline: String,
        primaryColor: String,
        accentColor: String,
        buttonColor: String,
        contactEmail: String,
        contactPhone: String,
        website: String,
        allowedCategory: String,
        listButtonLabel: String,
        listingsLabel: String
    ) {
        // Nothing is returned, so callers cannot await a save; they observe isSaving and the
        // message flows instead.
        viewModelScope.launch {
            _isSaving.value = true
            _errorMessage.value = ""
            // Both messages are cleared so that only the outcome of this save is shown.
            _successMessage.value = ""
            try {
                // The first parameter of the service call keeps its default value
                val response = ApiClient.apiService.updateBranding(
                    body = mapOf(
                        "franchise_id" to franchiseId,
                        "brand_name" to brandName,
                        "tagline" to tagline,
                        "primary_color" to primaryColor,
                        "accent_color" to accentColor,
                        "button_color" to buttonColor,
                        "contact_email" to contactEmail,
                        "contact_phone" to contactPhone,
                        "website" to website,
                        "allowed_category" to allowedCategory,
                        "list_button_label" to listButtonLabel,
                        "listings_label" to listingsLabel
                    )
                )
                if (response.isSuccessful && response.body()?.ok == true) {
                    _successMessage.value = "Business settings saved!"
                } else {
                    _errorMessage.value = response.body()?.error ?: "Failed to save settings."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isSaving.value = false
            }
        }
    }

    fun uploadLogo(bitmap: Bitmap, franchiseId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _successMessage.value = ""
            try {
                val baos = ByteArrayOutputStream()
                // Quality 85 on a 0–100 scale; the "jpg" extension sent below matches this format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
                // NO_WRAP keeps the encoded image on one line with no inserted line breaks, as one
                // string field in the request.
                val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                val response = ApiClient.apiService.uploadLogo(
                    UploadImageRequest(base64, "jpg", franchiseId)
                )
                // The upload responses are checked through a success field rather than the ok
                // field used by the branding calls.
                if (response.isSuccessful && response.body()?.success == true) {
                    _successMessage.value = "Logo uploaded!"
                    // Waits for the refreshed branding, so isLoading stays on until the form is
                    // filled again.
                    loadBranding(franchiseId).join()
                } else {
                    // The error text is fixed here, and any error detail in the response body is
                    // not read.
                    _errorMessage.value = "Logo upload failed."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Upload error."
            } finally {
                // Runs only after the joined reload has finished, so isLoading stays true from the
                // upload through the refresh.
                _isLoading.value = false
            }
        }
    }

    /**
     * Follows the same steps as uploadLogo, with only the endpoint and the message texts changed.
     */
    fun uploadHeaderImage(bitmap: Bitmap, franchiseId: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _successMessage.value = ""
            try {
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos)
                val base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                val response = ApiClient.apiService.uploadHeaderImage(
                    UploadImageRequest(base64, "jpg", franchiseId)
                )
                if (response.isSuccessful && response.body()?.success == true) {
                    _successMessage.value = "Header image uploaded!"
                    // Same as the logo path: the reload is awaited.
                    loadBranding(franchiseId).join()
                } else {
                    _errorMessage.value = "Header image upload failed."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Upload error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
