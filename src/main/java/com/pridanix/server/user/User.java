/*
 * Holds one user's record (a numeric id, a login token and a role code from 0 to 3) plus a helper
 * that turns a role code into its display label.
 */
package com.pridanix.server.user;

public class User
{
    public static final int ROLE_PENDING = 0;
    public static final int ROLE_PLAYER = 1;
    public static final int ROLE_MODERATOR = 2;
    public static final int ROLE_BANNED = 3;


    public int id;
    public String token;
    public int role;

    public static String getRoleString(final int role)
    {
        switch (role)
        {
            case ROLE_PENDING:
                return "Pending";
            case ROLE_PLAYER:
                return "Player";
            case ROLE_MODERATOR:
                return "Moderator";
            case ROLE_BANNED:
                return "Banned";
        }

        // Any code outside 0..3, such as 7, falls through the switch and gets "NONE".
        return "NONE";
    }

}
