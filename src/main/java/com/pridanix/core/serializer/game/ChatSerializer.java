package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.chat.ChatMessage;

import java.nio.ByteBuffer;

public class ChatSerializer extends Serializer<ChatMessage> {
    @Override
    public ChatMessage alloc() {
        return new ChatMessage();
    }

    @Override
    public void free(ChatMessage data) {

    }

    @Override
    protected void readContent(ChatMessage chatMessage, ByteBuffer data) {
        chatMessage.id = data.getInt();
        // Must be read after the id, in the same order writeContent writes them.
        chatMessage.text = readUTF(data);
    }

    @Override
    public int size() {
        // The encoded length depends on the text, so no fixed size is given.
        return 0;
    }

    @Override
    protected void writeContent(ChatMessage chatMessage, ByteBuffer data) {
        data.putInt(chatMessage.id);
        writeUTF(data, chatMessage.text);
    }
}
