/*
 * No-argument callback that uploads the captured selfie bitmap with the session through the view
 * model.
 */
package com.valmedex.app.ui.verification

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.valmedex.app.session.AppSession

/** Triggers upload of the captured selfie. */
private class FaceVerifySubmitAction(
    private val viewModel: FaceVerifyViewModel,
    private val session: AppSession,
    private val capturedBitmapState: MutableState<Bitmap?>,
) : () -> Unit {
    /**
     * This needs a captured bitmap, because a null state makes !! throw NullPointerException.
     */
    override fun invoke() = viewModel.uploadSelfie(capturedBitmapState.value!!, session)
}
