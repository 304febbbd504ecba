/*
 * Three Compose screens walk the signed-in user through verifying their email, phone and face.
 * Each screen reads loading, error and result flows from its own view model with collectAsState,
 * so any change in them redraws the screen. Its buttons call back into that view model, passing
 * the AppSession where the call needs it. Once verified turns true, a screen swaps its inputs for
 * a success panel whose Continue button fires onDone. Before that, the email and phone screens
 * move from sending a code to entering it when codeSent turns true, while the face screen moves
 * forward on a selfie bitmap it holds itself.
 */
package com.valmedex.app.ui.verification

import android.Manifest
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.PhoneCallback
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshBrandedScaffold
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.IshTextField
import com.valmedex.app.ui.SuccessText
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshGreen

@Composable
fun EmailVerifyScreen(
    viewModel: EmailVerifyViewModel,
    session: AppSession,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit,
    onDone: () -> Unit
) {
    // The current user is read here only to fill in the email field at the start.
    val currentUser by session.currentUser.collectAsState()
    // remember runs its initializer only on first composition, so the field takes whatever email
    // the user has at that moment. If currentUser arrives or changes later, the field keeps its
    // earlier value. A null user or email gives an empty field, which keeps Send disabled until
    // something is typed.
    var emailInput by remember { mutableStateOf(currentUser?.email ?: "") }
    var codeInput by remember { mutableStateOf("") }
    // These five flows belong to the view model; the screen never writes them and only redraws
    // when they emit.
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val successMsg by viewModel.successMessage.collectAsState()
    val codeSent by viewModel.codeSent.collectAsState()
    val verified by viewModel.verified.collectAsState()

    IshBrandedScaffold(logoUrl = brandingLogoUrl, franchiseId = null, onMenuClick = onMenuClick) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(Icons.Default.MarkEmailRead, contentDescription = null, modifier = Modifier.size(48.dp), tint = IshBlack)
            Text("Verify Email", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)

            // verified is checked before codeSent, so once it is true the inputs are hidden no
            // matter which step was showing.
            if (verified) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(64.dp), tint = IshGreen)
                Text("Email Verified!", style = MaterialTheme.typography.titleLarge, color = IshGreen)
                IshPrimaryButton(label = "Continue", onClick = onDone)
            } else {
                // The field stays editable after a code is sent. Verify and Resend both read its
                // value at tap time, not the address the code was first sent to.
                IshTextField(value = emailInput, onValueChange = { emailInput = it }, label = "Email Address")
                if (!codeSent) {
                    // The only check here is that the field is not empty; the screen does not look
                    // at the address format.
                    IshPrimaryButton(label = "Send Verification Code", onClick = { viewModel.sendCode(emailInput) }, enabled = emailInput.isNotEmpty(), isLoading = isLoading)
                } else {
                    SuccessText(successMsg)
                    IshTextField(value = codeInput, onValueChange = { codeInput = it }, label = "6-Digit Code")
                    // The gate counts characters, not digits: "12345" keeps it disabled, any six
                    // characters enable it, and a seventh disables it again.
                    IshPrimaryButton(label = "Verify Code", onClick = { viewModel.verifyCode(emailInput, codeInput, session) }, enabled = codeInput.length == 6, isLoading = isLoading)
                    // Resend has no enabled or loading guard, so it can be tapped whenever the
                    // code step is showing.
                    TextButton(onClick = { viewModel.sendCode(emailInput) }) { Text("Resend Code") }
                }
                // Errors show under whichever step is active, holding whatever errorMessage last
                // emitted.
                ErrorText(error)
            }
        }
    }
}

/**
 * Has no phone input: sendCode and verifyCode get only the session, so the view model picks the
 * number.
 */
@Composable
fun PhoneVerifyScreen(
    viewModel: PhoneVerifyViewModel,
    session: AppSession,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit,
    onDone: () -> Unit
) {
    var codeInput by remember { mutableStateOf("") }
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val successMsg by viewModel.successMessage.collectAsState()
    val codeSent by viewModel.codeSent.collectAsState()
    val verified by viewModel.verified.collectAsState()
    // The user is collected here only to show the number on file.
    val currentUser by session.currentUser.collectAsState()

    IshBrandedScaffold(logoUrl = brandingLogoUrl, franchiseId = null, onMenuClick = onMenuClick) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(Icons.Default.PhoneCallback, contentDescription = null, modifier = Modifier.size(48.dp), tint = IshBlack)
            Text("Verify Phone", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
            // Shows a dash when there is no user or the user has no phone.
            Text("Phone on file: ${currentUser?.phone ?: "—"}", style = MaterialTheme.typography.bodyMedium, color = IshGray)

            if (verified) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(64.dp), tint = IshGreen)
                Text("Phone Verified!", style = MaterialTheme.typography.titleLarge, color = IshGreen)
                IshPrimaryButton(label = "Continue", onClick = onDone)
            } else {
                if (!codeSent) {
                    // Unlike the email screen, Send has no enabled condition, so it can be tapped
                    // even while the number reads as a dash.
                    IshPrimaryButton(label = "Send Verification Code", onClick = { viewModel.sendCode(session) }, isLoading = isLoading)
                } else {
                    SuccessText(successMsg)
                    IshTextField(value = codeInput, onValueChange = { codeInput = it }, label = "6-Digit Code")
                    // Same six-character gate as the email screen.
                    IshPrimaryButton(label = "Verify Code", onClick = { viewModel.verifyCode(codeInput, session) }, enabled = codeInput.length == 6, isLoading = isLoading)
                    // Phone resend calls sendCode again, as email resend does.
                    TextButton(onClick = { viewModel.sendCode(session) }) { Text("Resend Code") }
                }
                // Error text sits under both the send and verify steps.
                ErrorText(error)
            }
        }
    }
}

/**
 * Works without a code step: the selfie bitmap held in this composable decides what is shown until
 * the view model reports verified.
 */
@Composable
fun FaceVerifyScreen(
    viewModel: FaceVerifyViewModel,
    session: AppSession,
    brandingLogoUrl: String?,
    onMenuClick: () -> Unit,
    onDone: () -> Unit
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val verified by viewModel.verified.collectAsState()
    // remember keeps the bitmap across recompositions but not across activity recreation, such as
    // a screen rotation. After that it is back to null and the Take Selfie step shows again.
    var capturedBitmap by remember { mutableStateOf<Bitmap?>(null) }

    // TakePicturePreview hands back null when the user cancels the camera. Cancelling a retake
    // therefore keeps the earlier selfie.
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        capturedBitmap = bitmap ?: capturedBitmap
    }

    // The camera is only opened once the permission has been granted
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) cameraLauncher.launch(null)
    }

    IshBrandedScaffold(logoUrl = brandingLogoUrl, franchiseId = null, onMenuClick = onMenuClick) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().background(Color.White).padding(padding).padding(24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(Icons.Default.Face, contentDescription = null, modifier = Modifier.size(48.dp), tint = IshBlack)
            Text("Verify Face", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold), textAlign = TextAlign.Center)
            Text("Take a selfie to verify your identity. Use the front-facing camera.", style = MaterialTheme.typography.bodyMedium, color = IshGray, textAlign = TextAlign.Center)

            if (verified) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(64.dp), tint = IshGreen)
                Text("Face Verified!", style = MaterialTheme.typography.titleLarge, color = IshGreen)
                IshPrimaryButton(label = "Continue", onClick = onDone)
            } else {
                // A null bitmap shows the first-capture button. A non-null one shows Submit and
                // Retake.
                if (capturedBitmap != null) {
                    Text("Selfie captured. Ready to submit.", style = MaterialTheme.typography.bodyMedium, color = IshGray)
                    IshPrimaryButton(
                        label = "Submit for Verification",
                        onClick = {
                            capturedBitmap?.let { viewModel.uploadSelfie(it, session) }
                        },
                        isLoading = isLoading
                    )
                    // Retake goes through the permission request again rather than opening the
                    // camera directly. The camera opens only when the grant comes back. A new
                    // photo replaces the old one, and a cancel keeps it.
                    TextButton(onClick = {
                        permissionLauncher.launch(Manifest.permission.CAMERA)
                    }) { Text("Retake Selfie") }
                } else {
                    // The first capture takes the same permission-then-camera path as Retake.
                    IshPrimaryButton(
                        label = "Take Selfie",
                        onClick = { permissionLauncher.launch(Manifest.permission.CAMERA) }
                    )
                }
                // Errors from the upload show here. A denied permission sets no error, so nothing
                // changes on screen.
                ErrorText(error)
            }
        }
    }
}
