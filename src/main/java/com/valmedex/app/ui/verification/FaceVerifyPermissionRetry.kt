/*
 * Retry callback that launches the same camera permission request again.
 */
package com.valmedex.app.ui.verification

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

/** Requests the CAMERA permission. */
private class FaceVerifyPermissionRetry(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    /**
     * The grant result reaches the launcher's callback.
     */
    override fun invoke() = permissionLauncher.launch(Manifest.permission.CAMERA)
}
