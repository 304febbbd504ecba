package com.valmedex.app

import androidx.navigation.PopUpToBuilder

/**
 * Makes popUpTo remove its target destination as well as everything above it.
 */
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        popUpTo.inclusive = true
    }
}
