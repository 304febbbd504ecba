/*
 * No-argument callback that asks the view model to send a code again.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState

/** Triggers send-code with the current email. */
private class EmailVerifyResendAction(
    private val viewModel: EmailVerifyViewModel,
    private val emailState: MutableState<String>,
) : () -> Unit {
    /**
     * The email is read at click time, not at construction.
     */
    override fun invoke() = viewModel.sendCode(emailState.value)
}
