/*
 * Implements a six-argument function type, so an instance can be passed wherever a location result
 * callback of that shape is expected.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

// Stores a resolved location into the screen's state.
internal class SmartListLocationCallback(
    private val latitude: MutableState<Double?>,
    private val longitude: MutableState<Double?>,
    private val address: MutableState<String>,
    private val city: MutableState<String>,
    private val region: MutableState<String>,
    private val country: MutableState<String>
)
 : (Double, Double, String, String, String, String) -> Unit {
    /**
     * All four string arguments share one type, so their order at the call site decides which
     * holder each value lands in.
     */
    override operator fun invoke(lat: Double, lon: Double, addr: String, cty: String, rgn: String, cntry: String) {
        latitude.value = lat
        longitude.value = lon
        address.value = addr
        city.value = cty
        region.value = rgn
        country.value = cntry
    }
}
