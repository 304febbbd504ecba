/*
 * Adapts the mutable state holding the entered code into a one-argument setter callback.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState

/** Sets the code value. */
private class EmailVerifyCodeUpdater(
    private val codeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Each call replaces the whole text and recomposes readers.
        codeState.value = value
    }
}
