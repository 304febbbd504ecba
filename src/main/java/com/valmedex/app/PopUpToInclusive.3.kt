package com.valmedex.app

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        // Also removes the popUpTo target itself, not just the entries above it.
        builder.inclusive = true
    }
}
