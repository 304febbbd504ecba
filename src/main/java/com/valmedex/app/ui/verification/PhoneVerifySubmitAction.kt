/*
 * No-argument callback that submits the typed phone code with the session for verification.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState
import com.valmedex.app.session.AppSession

/** Triggers the code verification submit. */
private class PhoneVerifySubmitAction(
    private val viewModel: PhoneVerifyViewModel,
    private val session: AppSession,
    private val codeState: MutableState<String>,
) : () -> Unit {
    /**
     * The code is read when invoked, not captured at construction.
     */
    override fun invoke() = viewModel.verifyCode(codeState.value, session)
}
