package com.valmedex.app.ui.verification

import com.valmedex.app.session.AppSession

/** Triggers the send-code call with the current session. */
private class PhoneVerifySendCodeAction(
    private val viewModel: PhoneVerifyViewModel,
    private val session: AppSession,
) : () -> Unit {
    /**
     * No number is passed; only the session is handed to the view model.
     */
    override fun invoke() = viewModel.sendCode(session)
}
