package com.valmedex.app

internal class LoadProfileAction(
    private val session: com.valmedex.app.session.AppSession,
) : () -> Unit {
    /**
     * Only forwards to the session, so it can be passed wherever a no-argument callback is
     * expected.
     */
    override fun invoke() {
        session.loadAuthenticatedProfile()
    }
}
