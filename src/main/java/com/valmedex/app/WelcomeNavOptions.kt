package com.valmedex.app

import androidx.navigation.NavOptionsBuilder

/**
 * Clears the stack down to and including the destination with id 0.
 */
internal object WelcomeNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(0, PopUpToInclusive)
    }
}
