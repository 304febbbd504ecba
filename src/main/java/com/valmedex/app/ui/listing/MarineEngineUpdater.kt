/*
 * Callback that overwrites the held marineEngine state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineEngineUpdater(private val marineEngine: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineEngine.value = value } }
