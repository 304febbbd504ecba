/*
 * Renders the chat with Diana as a scrolling list of message bubbles above an input field and a
 * send button. Messages and the sending flag come from DianaChatViewModel's flows, so new replies
 * show up as the view model updates them. The text being typed is local remembered state and is
 * handed to sendMessage on tap.
 */
package com.valmedex.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valmedex.app.ui.IshBlack
import com.valmedex.app.ui.IshLightGray
import com.valmedex.app.ui.IshPrimaryButton
import com.valmedex.app.ui.IshTextField

/**
 * The user's messages sit on the right in black, Diana's on the left in light gray.
 */
@Composable
fun DianaChatScreen(vm: DianaChatViewModel) {
    val messages by vm.messages.collectAsState()
    val isSending by vm.isSending.collectAsState()
    // The draft text lives only in this composition and is not part of the view model's state.
    var input by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(Color.White).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Diana", style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
        // weight(1f) gives the list all the height left over, keeping the field and button pinned
        // to the bottom of the screen.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The message id is the item key, so ids must be unique within the list. Compose's
            // LazyColumn throws on duplicate keys.
            items(messages, key = { it.id }) { msg ->
                val isUser = msg.role == "user"
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = if (isUser) Alignment.CenterEnd else Alignment.CenterStart
                ) {
                    // Bubbles wrap at 280 dp, so long messages break into lines instead of
                    // spanning the screen. The background comes before the padding, so the colour
                    // covers the 12 dp padding as well.
                    Text(
                        msg.text,
                        color = if (isUser) Color.White else IshBlack,
                        modifier = Modifier
                            .widthIn(max = 280.dp)
                            .background(if (isUser) IshBlack else IshLightGray, RoundedCornerShape(12.dp))
                            .padding(12.dp)
                    )
                }
            }
        }
        IshTextField(value = input, onValueChange = { input = it }, label = "Message")
        // The field is cleared as soon as sendMessage is called, whatever happens to the send
        // afterwards. The button is disabled while isSending is true, but typing stays possible.
        IshPrimaryButton(
            label = "Send",
            onClick = {
                vm.sendMessage(input)
                input = ""
            },
            enabled = !isSending
        )
    }
}
