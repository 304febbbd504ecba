/*
 * Callback that overwrites the held marineMmsi state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineMmsiUpdater(private val marineMmsi: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineMmsi.value = value } }
