/*
 * Holds one chat entry: a generated unique id, a role and its text.
 */
package com.valmedex.app.ui.chat

import java.util.UUID

data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val role: String,
    val text: String
)
