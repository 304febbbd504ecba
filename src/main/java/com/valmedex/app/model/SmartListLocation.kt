/*
 * Location with Double coordinates and text address parts, every field nullable and defaulting to
 * null.
 */
package com.valmedex.app.model

data class SmartListLocation(
    val latitude: Double? = null,
    val longitude: Double? = null,
    val address: String? = null,
    val city: String? = null,
    val region: String? = null,
    val country: String? = null
)
