package com.valmedex.app

import androidx.navigation.NavOptionsBuilder

internal object NavigateClearingWelcome : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Pops "welcome" and every entry above it, so back cannot return to that entry.
        navigate.popUpTo("welcome", PopUpToInclusive)
    }
}
