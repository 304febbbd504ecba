/*
 * Pops the back stack up to the "welcome" route, with PopUpToInclusive configuring that pop, when
 * passed as navigate options.
 */
package com.valmedex.app

import androidx.navigation.NavOptionsBuilder

internal object NavigateClearingWelcome : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo("welcome", PopUpToInclusive)
    }
}
