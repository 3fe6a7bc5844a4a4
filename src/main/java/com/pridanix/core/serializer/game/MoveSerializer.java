package com.pridanix.serializer.game;

import fabrica.ge.data.Serializer;
import com.pridanix.api.player.Move;

import java.nio.ByteBuffer;

public class MoveSerializer extends Serializer<Move> {
    /**
     * One int plus two shorts make 8 bytes: id, x and y.
     */
    static final int SIZE = Integer.BYTES + Short.BYTES * 2;

    /**
     * A single instance is shared by every alloc call.
     */
    private final Move DATA = new Move();

    @Override
    public Move alloc() {
        return DATA;
    }

    @Override
    public void free(Move move) {

    }

    @Override
    protected void readContent(Move move, ByteBuffer data) {
        move.id = data.getInt();
        move.x = data.getShort();
        move.y = data.getShort();
    }

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(Move move, ByteBuffer data) {
        data.putInt(move.id);
        // Coordinates are narrowed to short, so values outside -32768..32767 wrap.
        data.putShort((short) move.x);
        data.putShort((short) move.y);
    }
}
