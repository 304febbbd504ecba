/*
 * Provides the welcome screen and the combined sign-in and registration screen. The welcome screen
 * only forwards taps to its two callbacks. The auth screen keeps all form fields in local
 * remembered state, shows or hides them by mode, and reads loading, error and success text from
 * AuthViewModel's flows. A successful login hands the token to the session before the callback
 * opens the next screen.
 */
package com.valmedex.app.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.valmedex.app.R
import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.ErrorText
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshOutlinedButton
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.IshTextField
import com.valmedex.app.ui.SuccessText

@Composable
fun WelcomeScreen(onContinueWithEmail: () -> Unit, onAskDiana: () -> Unit) {
    // Spacing centred vertically keeps the logo, title and buttons grouped in the middle of the
    // screen, with 16 dp between them.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Image(
            painter = painterResource(R.drawable.valmedex_franchise_opportunity),
            contentDescription = "Logo",
            modifier = Modifier.height(96.dp),
            contentScale = ContentScale.Fit
        )
        Text("Welcome to Valmedex", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
        IshPrimaryButton(label = "Continue with Email", onClick = onContinueWithEmail)
        IshOutlinedButton("Ask Diana", onClick = onAskDiana, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Sign-in and register in one screen. Switching mode clears the messages; a successful
 * registration switches back without clearing, so its success text stays visible.
 */
@Composable
fun AuthScreen(vm: AuthViewModel, session: AppSession, onOpenDesktop: () -> Unit) {
    // These three flows are shared by both modes, so one spinner state and one error line serve
    // both sign-in and registration.
    val isLoading by vm.isLoading.collectAsState()
    val errorMessage by vm.errorMessage.collectAsState()
    val successMessage by vm.successMessage.collectAsState()

    // Every field is remembered at the screen level, not per mode. Text typed into email or
    // password carries over when switching modes, and the register-only fields keep their values
    // while hidden.
    var isRegister by remember { mutableStateOf(false) }
    var username by remember { mutableStateOf("") }
    var fullName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(24.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            if (isRegister) "Create your account" else "Sign in to Valmedex",
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
        )
        // Registration shows username, full name, email, phone and password; sign-in shows only
        // email and password.
        if (isRegister) {
            IshTextField(value = username, onValueChange = { username = it }, label = "Username")
            IshTextField(value = fullName, onValueChange = { fullName = it }, label = "Full Name")
        }
        IshTextField(value = email, onValueChange = { email = it }, label = "Email")
        if (isRegister) {
            IshTextField(value = phone, onValueChange = { phone = it }, label = "Phone")
        }
        // IshTextField has no option to mask input, so the password uses OutlinedTextField
        // directly with the same single-line, full-width setup.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        if (isRegister) {
            // All five fields go to register as they are, with no local checks. The callback only
            // runs when the view model decides the registration succeeded.
            IshPrimaryButton(
                label = "Create Account",
                onClick = { vm.register(username, fullName, email, phone, password) { isRegister = false } },
                isLoading = isLoading
            )
            // Leaving register mode by hand clears the messages first, so a stale error does not
            // carry over to sign-in.
            TextButton(onClick = { vm.clearMessages(); isRegister = false }) { Text("Back to Sign In", color = IshGray) }
        } else {
            // The success text is shown only in sign-in mode. A registration success message
            // therefore appears after the form has switched back.
            SuccessText(successMessage)
            // The login identifies the user by email. The token is saved to the session before
            // onOpenDesktop runs, so the session has it by the time the next screen starts.
            IshPrimaryButton(
                label = "Sign In",
                onClick = {
                    vm.login(email, password) { token ->
                        session.saveToken(token)
                        onOpenDesktop()
                    }
                },
                isLoading = isLoading
            )
            // Entering register mode clears the messages, so a sign-in error is not shown on the
            // empty registration form.
            TextButton(onClick = { vm.clearMessages(); isRegister = true }) { Text("Create an account", color = IshGray) }
        }
        // The error line sits at the bottom in both modes and renders nothing when empty.
        ErrorText(errorMessage)
    }
}
