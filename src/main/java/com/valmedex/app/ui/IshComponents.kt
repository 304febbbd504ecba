/*
 * Shared Compose building blocks that the screens assemble: a scaffold with a branded top bar, a
 * padded full-width card, single-line text fields, a primary and an outlined button, and heading,
 * label and status texts. The fields and buttons hold no state of their own. Callers pass in the
 * current value and a change or click callback. The status texts render nothing for an empty
 * string, so a screen can always keep them in its layout and hide a message by setting it to "".
 */
package com.valmedex.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.valmedex.app.R

/**
 * Scaffold with the brand bar: the franchise logo (placeholder when null), the franchise id when
 * set, and the menu button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun IshBrandedScaffold(
    logoUrl: String?,
    franchiseId: String?,
    onMenuClick: () -> Unit,
    content: @Composable (PaddingValues) -> Unit
) {
    Scaffold(
        containerColor = IshWhite,
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The bundled drawable is used three ways: as the logo when there is no
                        // URL, and as the loading and error image when there is one. The bar
                        // therefore never shows an empty gap while a remote logo downloads or
                        // after it fails.
                        val placeholder = painterResource(R.drawable.valmedex_franchise_opportunity)
                        val logoModifier = Modifier.height(40.dp)
                        // Only null skips the network load. Any other string, including an empty
                        // one, is handed to AsyncImage.
                        if (logoUrl == null) {
                            Image(placeholder, "Logo", modifier = logoModifier, contentScale = ContentScale.Fit)
                        } else {
                            AsyncImage(
                                model = logoUrl,
                                contentDescription = "Logo",
                                modifier = logoModifier,
                                placeholder = placeholder,
                                error = placeholder,
                                contentScale = ContentScale.Fit
                            )
                        }
                        // Both null and empty hide the id, so no padded empty label sits next to
                        // the logo.
                        if (!franchiseId.isNullOrEmpty()) {
                            Text(
                                franchiseId,
                                modifier = Modifier.padding(start = 12.dp),
                                style = MaterialTheme.typography.labelMedium,
                                color = IshGray
                            )
                        }
                    }
                },
                actions = {
                    IconButton(onClick = onMenuClick) {
                        // The button always shows the menu icon, but it runs whatever onMenuClick
                        // is. The account screen, for example, passes its back action here.
                        Icon(Icons.Filled.Menu, contentDescription = "Menu", tint = IshBlack)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = IshWhite)
            )
        },
        content = content
    )
}

@Composable
fun IshCard(content: @Composable ColumnScope.() -> Unit) {
    // The card always fills the parent's width. Only its inner column adds padding, so cards in a
    // list line up edge to edge with the list's content padding.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = IshLightGray)
    ) {
        // The content lambda runs in a ColumnScope, so whatever a caller emits stacks vertically
        // inside 16 dp of padding.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/**
 * Same field as IshOutlinedField except for argument order: value comes first here, label first
 * there. Positional calls are therefore not interchangeable between the two.
 */
@Composable
fun IshTextField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * While loading the button is disabled and shows a spinner instead of its label.
 */
@Composable
fun IshPrimaryButton(label: String, onClick: () -> Unit, enabled: Boolean = true, isLoading: Boolean = false) {
    // The effective enabled state is enabled && !isLoading. A loading button ignores taps even
    // when the caller passes enabled = true, so a second submit cannot start while the first is
    // shown as running.
    Button(
        onClick = onClick,
        enabled = enabled && !isLoading,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(containerColor = IshBlack, contentColor = IshWhite)
    ) {
        // The label is replaced, not overlaid, so the button shows only the spinner while loading.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        } else {
            Text(label)
        }
    }
}

/**
 * The only difference from IshTextField is keyboardType. It picks the soft keyboard layout and
 * does not restrict which characters can be entered.
 */
@Composable
fun IshOutlinedField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun IshOutlinedButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Unlike IshPrimaryButton, this button does not fill the width by default; screens pass
    // Modifier.fillMaxWidth() when they want a full-width button.
    OutlinedButton(onClick = onClick, modifier = modifier) {
        Text(label, color = IshBlack)
    }
}

/** The bold heading at the top of an IshCard. */
@Composable
fun CardTitle(text: String) {
    // The 12 dp bottom padding separates the heading from the first field of the card.
    Text(text, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), modifier = Modifier.padding(bottom = 12.dp))
}

@Composable
fun SectionLabel(text: String) {
    // The padding is uneven, 16 dp above and 4 dp below, so the label groups with the content that
    // follows it rather than the content before it.
    Text(
        text,
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
        color = IshGray
    )
}

@Composable
fun SuccessText(text: String) {
    // An empty string emits nothing at all, not even an empty Text, so it takes no space in a
    // column.
    if (text.isNotEmpty()) {
        Text(text, color = IshGreen, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun ErrorText(text: String) {
    // Behaves like SuccessText: empty means nothing is emitted; otherwise the text is shown in
    // red.
    if (text.isNotEmpty()) {
        Text(text, color = IshRed, style = MaterialTheme.typography.bodyMedium)
    }
}
