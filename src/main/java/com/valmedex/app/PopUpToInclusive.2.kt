package com.valmedex.app

import androidx.navigation.PopUpToBuilder

/**
 * Stateless singleton for popUpTo options, so one instance serves every navigate call.
 */
internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(popUpTo: PopUpToBuilder) {
        // Pops the target entry itself as well.
        popUpTo.inclusive = true
    }
}
