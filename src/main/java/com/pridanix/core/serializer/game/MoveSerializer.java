/*
 * Converts a Move to and from a fixed 8-byte record. writeContent emits the int id and the two
 * coordinates as shorts, and readContent reads them back in that order.
 */
package com.pridanix.core.serializer.game;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;
import com.pridanix.core.api.player.Move;

import java.io.IOException;

public class MoveSerializer extends Serializer<Move> {
    /**
     * One int plus two shorts make 8 bytes: id, x and y.
     */
    static final int SIZE = Integer.BYTES + Short.BYTES * 2;

    @Override
    public Move alloc() {
        return new Move();
    }

    @Override
    public void free(Move move) {

    }

    @Override
    protected void readContent(Move move, MessageInputStream data, int version) throws IOException {
        move.id = data.readInt();
        // Coordinates come back as shorts, so a written x of 40000 reads back as -25536.
        move.x = data.readShort();
        move.y = data.readShort();
    }

    @Override
    public int size() {
        // Stays 8 only while x and y are written as shorts.
        return SIZE;
    }

    @Override
    protected void writeContent(Move move, MessageOutputStream data) throws IOException {
        data.writeInt(move.id);
        // Coordinates are narrowed to short, so values outside -32768..32767 wrap.
        data.writeShort((short) move.x);
        data.writeShort((short) move.y);
    }
}
