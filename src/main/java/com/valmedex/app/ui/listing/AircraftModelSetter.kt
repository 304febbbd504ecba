package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft model state. */
internal class AircraftModelSetter(
    private val aircraftModel: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text unchanged; empty or whitespace-only input is kept as entered.
     */
    override fun invoke(value: String) {
        aircraftModel.value = value
    }
}
