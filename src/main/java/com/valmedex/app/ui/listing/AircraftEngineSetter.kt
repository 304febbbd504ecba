package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft engine state. */
internal class AircraftEngineSetter(
    private val aircraftEngine: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text unchanged; every keystroke replaces the whole previous value.
     */
    override fun invoke(value: String) {
        aircraftEngine.value = value
    }
}
