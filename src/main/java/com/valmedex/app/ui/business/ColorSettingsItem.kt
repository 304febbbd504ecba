/*
 * Places the color settings content inside an IshCard as a lazy list item, passing all three color
 * states through unchanged.
 */
package com.valmedex.app.ui.business

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valmedex.app.ui.IshCard

@Composable
internal fun LazyItemScope.ColorSettingsItem(
    primaryColor: MutableState<String>,
    accentColor: MutableState<String>,
    buttonColor: MutableState<String>
) {
    IshCard {
        ColorSettingsCardContent(primaryColor, accentColor, buttonColor)
    }
}
