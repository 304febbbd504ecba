/*
 * Callback that overwrites the held marineYear state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineYearUpdater(private val marineYear: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineYear.value = value } }
