/*
 * Renders an account card for choosing a franchise: a radio list of available IDs, editable ID and
 * key fields, a save button and a status line. All values live in MutableState objects owned by
 * the caller, and the helper functions below turn them into event lambdas. Clicking a radio sends
 * the ID to AppSession at once. Text edits stay local until Save writes the trimmed ID and key to
 * the session.
 */
package com.valmedex.app.ui.account

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valmedex.app.session.AppSession
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshGray
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.IshTextField
import com.valmedex.app.ui.SuccessText

@Composable
internal fun LazyItemScope.FranchiseItem(
    selectedFranchise: MutableState<String>,
    manualFranchiseKey: MutableState<String>,
    availableFranchises: State<List<String>>,
    session: AppSession,
    saveMessage: MutableState<String>,
) = IshCard {
    Text(
        "Franchise",
        modifier = Modifier.padding(bottom = 12.dp),
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
    )
    // The heading and radio list appear only when the available list has entries; with an empty
    // list the card shows just the fields and the button.
    if (availableFranchises.value.isNotEmpty()) {
        Text(
            "Your Franchises",
            modifier = Modifier.padding(bottom = 8.dp),
            color = IshGray,
            style = MaterialTheme.typography.labelMedium,
        )
        availableFranchises.value.forEach { fid ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A radio is checked by exact string equality with the ID field, so typing a
                // listed ID checks its radio, while added spaces leave none checked.
                RadioButton(
                    selected = selectedFranchise.value == fid,
                    onClick = selectFranchise(fid, session, selectedFranchise, saveMessage),
                    colors = RadioButtonDefaults.colors(selectedColor = IshBlack),
                )
                Text(fid, style = MaterialTheme.typography.bodyMedium)
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
    }
    IshTextField(
        selectedFranchise.value,
        remember(selectedFranchise) { updateFranchiseId(selectedFranchise) },
        "Franchise ID",
    )
    Spacer(modifier = Modifier.height(8.dp))
    IshTextField(
        manualFranchiseKey.value,
        remember(manualFranchiseKey) { updateFranchiseKey(manualFranchiseKey) },
        "Franchise Key (optional)",
    )
    Spacer(modifier = Modifier.height(12.dp))
    IshPrimaryButton("Save Franchise", saveFranchise(session, selectedFranchise, manualFranchiseKey, saveMessage))
    SuccessText(saveMessage.value)
}

/**
 * Unlike typing, picking a radio writes the ID to the session immediately and clears any earlier
 * save message, leaving the stored key untouched.
 */
internal fun selectFranchise(
    fid: String,
    session: AppSession,
    selectedFranchise: MutableState<String>,
    saveMessage: MutableState<String>,
): () -> Unit = {
    selectedFranchise.value = fid
    session.setFranchiseId(fid)
    saveMessage.value = ""
}

internal fun updateFranchiseId(state: MutableState<String>): (String) -> Unit = { state.value = it }

internal fun updateFranchiseKey(state: MutableState<String>): (String) -> Unit = { state.value = it }

/**
 * Blank values become null after trimming: an ID of " F12 " is saved as "F12", and a key of "  "
 * is passed to the session as null.
 */
internal fun saveFranchise(
    session: AppSession,
    selectedFranchise: MutableState<String>,
    manualFranchiseKey: MutableState<String>,
    saveMessage: MutableState<String>,
): () -> Unit = {
    session.setFranchiseId(selectedFranchise.value.trim().ifBlank { null })
    session.setFranchiseKey(manualFranchiseKey.value.trim().ifBlank { null })
    saveMessage.value = "Franchise saved."
}
