/*
 * Shows a card of four labelled text fields for seller and contact details. Each field displays
 * one caller-owned MutableState and writes edits straight back to it. Reading each value here
 * means this item recomposes whenever any of them changes.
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
 * The LazyItemScope receiver lets this be called only inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.SellerContactItem(
    ownerEmail: MutableState<String>,
    ownerPhone: MutableState<String>,
    contactName: MutableState<String>,
    contactNumber: MutableState<String>,
) {
    IshCard {
        Text(
            "Seller / Contact",
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(bottom = 12.dp),
        )
        // The remembered lambda has no key, so it keeps the state object from first composition;
        // callers must pass the same state instances on every recomposition.
        IshTextField(
            value = ownerEmail.value,
            onValueChange = remember<(String) -> Unit> { { ownerEmail.value = it } },
            label = "Owner Email",
        )
        // An 8 dp spacer sits between each pair of fields, but none follows the last one.
        Spacer(Modifier.height(8.dp))

        IshTextField(
            value = ownerPhone.value,
            onValueChange = remember<(String) -> Unit> { { ownerPhone.value = it } },
            label = "Owner Phone",
        )
        Spacer(Modifier.height(8.dp))

        IshTextField(
            value = contactName.value,
            onValueChange = remember<(String) -> Unit> { { contactName.value = it } },
            label = "Contact Name",
        )
        Spacer(Modifier.height(8.dp))

        IshTextField(
            value = contactNumber.value,
            onValueChange = remember<(String) -> Unit> { { contactNumber.value = it } },
            label = "Contact Number",
        )
    }
}
