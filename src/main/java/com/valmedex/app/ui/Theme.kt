/*
 * Defines a fixed color palette and a Material 3 theme built from it. The palette values feed one
 * light color scheme, which ValmedexTheme passes to MaterialTheme so that composables inside it
 * read their colors through MaterialTheme.colorScheme.
 */
package com.valmedex.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Black & white design system.
 * Background white, text black, dividers light gray.
 */

val IshBlack      = Color(0xFF000000)
val IshWhite      = Color(0xFFFFFFFF)
val IshGray       = Color(0xFF8E8E93)
val IshLightGray  = Color(0xFFF2F2F7)
val IshDivider    = Color(0xFFE5E5EA)
val IshGreen      = Color(0xFF34C759)
val IshRed        = Color(0xFFFF3B30)
val IshBlue       = Color(0xFF007AFF)

/**
 * IshGreen and IshBlue are not mapped into this scheme, so screens can only use them by direct
 * reference.
 */
private val ValmedexColorScheme = lightColorScheme(
    primary          = IshBlack,
    onPrimary        = IshWhite,

    secondary        = IshGray,
    onSecondary      = IshWhite,

    background       = IshWhite,
    onBackground     = IshBlack,
    surface          = IshWhite,
    onSurface        = IshBlack,
    surfaceVariant   = IshLightGray,
    onSurfaceVariant = IshBlack,

    error            = IshRed,
    onError          = IshWhite,

    outline          = IshDivider,
)

@Composable
fun ValmedexTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = ValmedexColorScheme,
        content     = content
    )
}
