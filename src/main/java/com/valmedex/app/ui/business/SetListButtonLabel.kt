/*
 * Works as a (String) -> Unit callback that stores each value it gets into listButtonLabel.
 */
package com.valmedex.app.ui.business

import androidx.compose.runtime.MutableState

internal class SetListButtonLabel(
    private val listButtonLabel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        listButtonLabel.value = value
    }
}
