/*
 * Renders a lazy list card with a bold "Contact Info" title and three text fields for email, phone
 * and website. Each field shows its MutableState value and writes every edit straight back into
 * that state, so the caller owns the data and recomposition shows the new text.
 */
package com.valmedex.app.ui.business

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmedex.app.ui.IshCard
import com.valmedex.app.ui.IshTextField

@Composable
internal fun LazyItemScope.ContactInfoItem(
    contactEmail: MutableState<String>,
    contactPhone: MutableState<String>,
    website: MutableState<String>
) {
    IshCard {
        Text("Contact Info", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.padding(bottom = 12.dp))
        IshTextField(
            value = contactEmail.value,
            onValueChange = { contactEmail.value = it },
            label = "Contact Email"
        )
        // The 8 dp spacers separate the fields, while the title's 12 dp bottom padding sets it
        // apart from the first field.
        Spacer(Modifier.height(8.dp))
        IshTextField(
            value = contactPhone.value,
            onValueChange = { contactPhone.value = it },
            label = "Contact Phone"
        )
        Spacer(Modifier.height(8.dp))
        IshTextField(value = website.value, onValueChange = { website.value = it }, label = "Website")
    }
}
