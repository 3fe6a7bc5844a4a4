/*
 * Converts a User to and from a message stream as three fields in a fixed order: id, token, then
 * role. readContent and writeContent must keep the same order, or stored files will no longer
 * load.
 */
package com.pridanix.server.user;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class UserSerializer extends Serializer<User>
{
    @Override
    public User alloc()
    {
        return new User();
    }

    @Override
    public void free(final User value)
    {
    }

    @Override
    protected void readContent(final User value, final MessageInputStream in, final int version) throws IOException
    {
        // The version argument is ignored, so every stored record is read with this single layout.
        value.id = in.readInt();
        value.token = in.readString();
        value.role = in.readInt();
    }

    @Override
    public int size()
    {
        return 0;
    }

    @Override
    protected void writeContent(final User value, final MessageOutputStream out) throws IOException
    {
        out.writeInt(value.id);
        out.writeString(value.token);
        out.writeInt(value.role);
    }
}
