package com.valmedex.app

import androidx.navigation.NavOptionsBuilder

internal object WelcomeNavOptions : (NavOptionsBuilder) -> Unit {
    /**
     * Shared object, so every welcome navigation pops the back stack the same way.
     */
    override fun invoke(options: NavOptionsBuilder) {
        // Pops everything up to and including destination id 0, clearing the back stack.
        options.popUpTo(0, PopUpToInclusive)
    }
}
