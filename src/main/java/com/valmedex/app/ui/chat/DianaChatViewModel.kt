/*
 * Keeps a chat transcript that starts with one assistant greeting and grows as the user sends
 * messages. sendMessage adds the user's message at once, then in viewModelScope asks
 * fetchDianaReply for an answer and adds it, with isSending true while it waits. fetchDianaReply
 * sends the whole transcript to the remote chat service. When the call fails or returns nothing
 * usable, it falls back to the keyword-based text from makePlaceholderReply, so a failed request
 * still produces an assistant message.
 */
package com.valmedex.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valmedex.app.api.ApiClient
import com.valmedex.app.model.DianaChatRequest
import com.valmedex.app.model.DianaMessage

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DianaChatViewModel : ViewModel() {

    /**
     * The list is replaced with a new one on each change rather than mutated, so collectors of the
     * StateFlow see each update.
     */
    private val _messages = MutableStateFlow<List<ChatMessage>>(
        listOf(
            ChatMessage(
                role = "assistant",
                text = "Hello, I'm Diana. I'm here to help you navigate Valmedex and support your personal development. How would you like to begin?"
            )
        )
    )
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending.asStateFlow()

    fun sendMessage(input: String) {
        val trimmed = input.trim()
        // Input that is empty or only whitespace adds no message and sends no request.
        if (trimmed.isEmpty()) return

        val userMsg = ChatMessage(role = "user", text = trimmed)
        // The message is added before the request, so the history built in fetchDianaReply already
        // ends with it; the same text is also sent on its own as message.
        _messages.value = _messages.value + userMsg

        _isSending.value = true

        viewModelScope.launch {
            val assistantText = fetchDianaReply(trimmed)
            val assistantMsg = ChatMessage(role = "assistant", text = assistantText)
            _messages.value = _messages.value + assistantMsg
            _isSending.value = false
        }
    }

    private suspend fun fetchDianaReply(input: String): String {
        return try {
            // History includes the opening greeting, with role copied as role and text as content.
            val history = _messages.value.map { msg ->
                DianaMessage(role = msg.role, content = msg.text)
            }

            val response = ApiClient.dianaChatService.chat(
                DianaChatRequest(
                    message = input,
                    messages = history
                )
            )

            if (response.isSuccessful) {
                val body = response.body()
                // Use the first non-blank field the server filled in
                body?.reply?.takeIf { it.isNotBlank() }
                    ?: body?.message?.takeIf { it.isNotBlank() }
                    ?: body?.response?.takeIf { it.isNotBlank() }
                    ?: body?.answer?.takeIf { it.isNotBlank() }
                    ?: makePlaceholderReply(input)
            } else {
                // Non-successful responses and any thrown Exception both end in the placeholder
                // text.
                makePlaceholderReply(input)
            }
        } catch (_: Exception) {
            makePlaceholderReply(input)
        }
    }

    private fun makePlaceholderReply(input: String): String {
        val lower = input.lowercase()

        // Branches are tested in order on plain substring matches, so "join and sell art" gets the
        // sign-up reply, and "start" contains "art" and gets the listing reply.
        return when {
            lower.contains("sign up") || lower.contains("join") || lower.contains("account") ->
                "A good next step is to create your account through Sign In / Sign Up. Once you are inside, I can help guide the next steps."
            lower.contains("list") || lower.contains("sell") || lower.contains("art") || lower.contains("vehicle") || lower.contains("house") ->
                "I can help guide you into listing something on Valmedex. A strong way to begin is by choosing the listing type from the menu and starting with a clear photo."
            lower.contains("business") || lower.contains("franchise") ->
                "When you are ready to move into the business or franchise side of Valmedex, Andy will be brought forward to help with building and technical setup."
            else ->
                "I'm here to help you move forward inside Valmedex. You can ask about joining, listing assets, personal direction, or your next step."
        }
    }
}
