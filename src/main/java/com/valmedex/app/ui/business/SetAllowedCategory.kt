/*
 * Works as a (String) -> Unit callback that stores each value it gets into allowedCategory.
 */
package com.valmedex.app.ui.business

import androidx.compose.runtime.MutableState

internal class SetAllowedCategory(
    private val allowedCategory: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        allowedCategory.value = value
    }
}
