package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft hours state. */
internal class AircraftHoursSetter(
    private val aircraftHours: MutableState<String>,
) : (String) -> Unit {
    /**
     * Hours stay raw text; there is no number parsing or range check here.
     */
    override fun invoke(value: String) {
        aircraftHours.value = value
    }
}
