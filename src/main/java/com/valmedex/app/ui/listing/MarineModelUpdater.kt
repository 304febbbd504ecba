/*
 * Callback that overwrites the held marineModel state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineModelUpdater(private val marineModel: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineModel.value = value } }
