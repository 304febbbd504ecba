/*
 * Works as a (String) -> Unit callback that stores each value it gets into listingsLabel.
 */
package com.valmedex.app.ui.business

import androidx.compose.runtime.MutableState

internal class SetListingsLabel(
    private val listingsLabel: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        listingsLabel.value = value
    }
}
