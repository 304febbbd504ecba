/*
 * Callback that overwrites the held marineLength state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineLengthUpdater(private val marineLength: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineLength.value = value } }
