/*
 * Callback that overwrites the held marineMake state with each string it receives.
 */
package com.valmedex.app.ui.listing

import androidx.compose.runtime.MutableState

class MarineMakeUpdater(private val marineMake: MutableState<String>) : (String) -> Unit { override fun invoke(value: String) { marineMake.value = value } }
