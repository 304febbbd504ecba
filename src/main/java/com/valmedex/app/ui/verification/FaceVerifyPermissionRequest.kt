/*
 * No-argument callback that asks the user for camera permission through a launcher.
 */
package com.valmedex.app.ui.verification

import android.Manifest
import androidx.activity.compose.ManagedActivityResultLauncher

/** Requests the CAMERA permission. */
private class FaceVerifyPermissionRequest(
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) : () -> Unit {
    /**
     * The Boolean result goes to the launcher's callback, not here.
     */
    override fun invoke() = permissionLauncher.launch(Manifest.permission.CAMERA)
}
