/*
 * Renders an editable card of six aircraft fields for a lazy list item. Each field reads its text
 * from a caller-owned MutableState and writes every edit straight back to it. Because the caller
 * keeps the states, entered text survives recomposition and outlives this object.
 */
package com.valmedex.app.ui.listing

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshTextField

/**
 * Only references are held here: the caller creates all six states, and nothing in this class
 * resets them.
 */
class AircraftDetailsItem(
    private val aircraftTail: MutableState<String>,
    private val aircraftMake: MutableState<String>,
    private val aircraftModel: MutableState<String>,
    private val aircraftYear: MutableState<String>,
    private val aircraftEngine: MutableState<String>,
    private val aircraftHours: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        IshCard {
            Text("Aircraft Details", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.padding(bottom = 12.dp))
            // remember keeps one setter lambda per field across recompositions, so the text field
            // gets the same callback each time.
            IshTextField(aircraftTail.value, remember { { value: String -> aircraftTail.value = value } }, "Tail Number")
            Spacer(Modifier.height(8.dp))
            IshTextField(aircraftMake.value, remember { { value: String -> aircraftMake.value = value } }, "Make")
            Spacer(Modifier.height(8.dp))
            IshTextField(aircraftModel.value, remember { { value: String -> aircraftModel.value = value } }, "Model")
            Spacer(Modifier.height(8.dp))
            // Year and Total Hours stay raw strings, and nothing here checks that they are
            // numeric.
            IshTextField(aircraftYear.value, remember { { value: String -> aircraftYear.value = value } }, "Year")
            Spacer(Modifier.height(8.dp))
            IshTextField(aircraftEngine.value, remember { { value: String -> aircraftEngine.value = value } }, "Engine")
            Spacer(Modifier.height(8.dp))
            IshTextField(aircraftHours.value, remember { { value: String -> aircraftHours.value = value } }, "Total Hours")
        }
    }
}
