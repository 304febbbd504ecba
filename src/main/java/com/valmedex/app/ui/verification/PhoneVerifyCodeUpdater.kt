/*
 * Adapts the phone code's mutable state into a one-argument setter callback.
 */
package com.valmedex.app.ui.verification

import androidx.compose.runtime.MutableState

/** Sets the code value. */
private class PhoneVerifyCodeUpdater(
    private val codeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Replaces the stored code entirely.
        codeState.value = value
    }
}
