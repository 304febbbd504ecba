/*
 * Wraps a single action string as a request body.
 */
package com.valmedex.app.model

data class ActionRequest(
    val action: String
)
