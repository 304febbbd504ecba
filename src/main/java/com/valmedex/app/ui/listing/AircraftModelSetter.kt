package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft model state. */
internal class AircraftModelSetter(
    private val aircraftModel: MutableState<String>,
) : Function1<String, Unit> {
    /**
     * Stores the text unchanged; empty or whitespace-only input is kept as entered.
     */
    override fun invoke(it: String) {
        aircraftModel.value = it
    }
}
