package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft year state. */
internal class AircraftYearSetter(
    private val aircraftYear: MutableState<String>,
) : (String) -> Unit {
    /**
     * The year stays raw text; non-digit or out-of-range input is stored unchanged.
     */
    override fun invoke(value: String) {
        aircraftYear.value = value
    }
}
