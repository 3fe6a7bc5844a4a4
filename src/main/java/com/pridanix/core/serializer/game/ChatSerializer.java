/*
 * Turns a chat message into bytes and back. writeContent puts the id as an int and then the text
 * as a string, and readContent takes them back in the same order into the object that alloc
 * created.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.chat.ChatMessage;

import java.io.IOException;

public class ChatSerializer extends Serializer<ChatMessage> {
    @Override
    public ChatMessage alloc() {
        return new ChatMessage();
    }

    @Override
    public void free(ChatMessage data) {

    }

    @Override
    protected void readContent(ChatMessage chatMessage, MessageInputStream data, int version) throws IOException {
        // The version argument is not consulted, so every version is read with the same layout.
        chatMessage.id = data.readInt();
        chatMessage.text = data.readString();
    }

    @Override
    public int size() {
        // Returns 0 rather than a byte count, since the text string has no fixed length.
        return 0;
    }

    @Override
    protected void writeContent(ChatMessage chatMessage, MessageOutputStream data) throws IOException {
        data.writeInt(chatMessage.id);
        data.writeString(chatMessage.text);
    }
}
