/*
 * No-argument callback that submits the entered email and code, with the session, for
 * verification.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState
import com.valmedex.app.session.AppSession

/** Triggers code verification submit. */
private class EmailVerifySubmitAction(
    private val viewModel: EmailVerifyViewModel,
    private val session: AppSession,
    private val emailState: MutableState<String>,
    private val codeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Both states are read at invocation, so it passes whatever the fields currently hold.
        viewModel.verifyCode(emailState.value, codeState.value, session)
    }
}
