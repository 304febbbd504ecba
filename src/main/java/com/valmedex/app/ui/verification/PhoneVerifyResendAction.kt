package com.valmedex.app.ui.verification

import com.valmedex.app.session.AppSession

/** Triggers the send-code call with the current session. */
private class PhoneVerifyResendAction(
    private val viewModel: PhoneVerifyViewModel,
    private val session: AppSession,
) : () -> Unit {
    /**
     * Makes the same call as the send action, with the same session.
     */
    override fun invoke() = viewModel.sendCode(session)
}
