/*
 * Invoked as a plain function, it asks the session to load the authenticated profile.
 */
package com.valmedex.app.ui.account

import com.valmedex.app.session.AppSession

internal class LoadProfileAction(
    private val session: AppSession,
) : () -> Unit {
    override fun invoke() {
        session.loadAuthenticatedProfile()
    }
}
