package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

/** Writes the entered text into the aircraft make state. */
internal class AircraftMakeSetter(
    private val aircraftMake: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text unchanged; there is no trimming, validation, or case change.
     */
    override fun invoke(value: String) {
        aircraftMake.value = value
    }
}
