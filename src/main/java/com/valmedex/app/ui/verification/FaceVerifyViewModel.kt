/*
 * Checks the user's face by compressing a bitmap to JPEG, Base64-encoding it and sending it to a
 * remote face verification service, and on success sets verified and reloads the session profile.
 * The call runs in viewModelScope, with isLoading true while it runs and errorMessage cleared at
 * the start and set on any failure, including an exception during encoding or the network call.
 */
package com.valmedex.app.ui.verification

import android.graphics.Bitmap
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.UploadImageRequest
import com.valmedex.app.session.AppSession
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FaceVerifyViewModel : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    private val _verified = MutableStateFlow(false)
    val verified: StateFlow<Boolean> = _verified.asStateFlow()

    fun uploadSelfie(bitmap: Bitmap, session: AppSession) {
        viewModelScope.launch {
            _isLoading.value = true
            _errorMessage.value = ""
            try {
                val stream = ByteArrayOutputStream()
                // JPEG quality 82 out of 100 trades file size against detail, and the "jpg" format
                // passed below has to match this choice.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 82, stream)
                // NO_WRAP leaves out line breaks, so the image goes out as one unbroken Base64
                // string.
                val base64 = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
                val resp = ApiClient.faceVerifyService.verifyFace(
                    UploadImageRequest(base64, "jpg")
                )
                if (resp.isSuccessful && resp.body()?.ok == true) {
                    _verified.value = true
                    session.loadAuthenticatedProfile()
                } else {
                    _errorMessage.value = resp.body()?.error ?: "Face verification failed."
                }
            } catch (e: Exception) {
                _errorMessage.value = e.message ?: "Network error."
            } finally {
                _isLoading.value = false
            }
        }
    }
}
