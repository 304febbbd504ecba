package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft tail state. */
internal class AircraftTailSetter(
    private val aircraftTail: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text exactly as entered; empty text is kept, and nothing is trimmed.
     */
    override fun invoke(value: String) {
        aircraftTail.value = value
    }
}
