/*
 * Exposes the session's authenticated-profile load as a no-argument callback.
 */
package com.valmedex.app

import com.valmedex.app.session.AppSession

internal class LoadProfileAction(
    private val session: AppSession,
) : () -> Unit {
    override fun invoke() {
        session.loadAuthenticatedProfile()
    }
}
