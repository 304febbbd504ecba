package com.valmedex.app

import androidx.navigation.PopUpToBuilder

/**
 * Makes popUpTo remove its target destination as well as everything above it.
 * Stateless singleton for popUpTo options, so one instance serves every navigate call.
 */
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        // Pops the target entry itself as well.
        // Also removes the popUpTo target itself, not just the entries above it.
        popUpTo.inclusive = true
    }
}
