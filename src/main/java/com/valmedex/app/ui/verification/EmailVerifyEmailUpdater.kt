/*
 * Adapts the mutable state holding the typed email into a one-argument setter callback.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState

/** Sets the email value. */
private class EmailVerifyEmailUpdater(
    private val emailState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Each call replaces the whole text and recomposes readers.
        emailState.value = value
    }
}
