package com.valmedex.app

import androidx.navigation.NavOptionsBuilder

/**
 * Clears the stack down to and including the destination with id 0.
 */
internal object WelcomeNavOptions : (NavOptionsBuilder) -> Unit {
    /**
     * Shared object, so every welcome navigation pops the back stack the same way.
     */
    override fun invoke(builder: NavOptionsBuilder) {
        // Pops everything up to and including destination id 0, clearing the back stack.
        builder.popUpTo(0, PopUpToInclusive)
    }
}
