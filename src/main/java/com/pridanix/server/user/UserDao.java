/*
 * Keeps User records in a "users.data" file and adds two lookups over the full list: finding a
 * user by token and picking the next free id.
 */
package com.pridanix.server.user;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.File;

public class UserDao extends Dao<User>
{
    private UserDao(final File users, final UserSerializer serializer)
    {
        super(users, serializer);
    }

    public static UserDao create(final String directoryData)
    {
        // directoryData is joined to the file name as is, so it must already end with a separator.
        return new UserDao(Ge.files.external(directoryData + "users.data"), new UserSerializer());
    }

    /**
     * Linear scan that returns the first match, or null if none is found.
     */
    public User find(final String token)
    {
        for (final User u : listAll())
        {
            if (token.equals(u.token))
            {
                return u;
            }
        }

        return null;
    }

    /**
     * For ids 3, 7 and 5 this returns 8; an empty list gives 1. Gaps are never reused.
     */
    public int nextId()
    {
        int id = 0;

        for (final User u : listAll())
        {
            if (u.id > id)
            {
                id = u.id;
            }
        }

        return id + 1;
    }

}
