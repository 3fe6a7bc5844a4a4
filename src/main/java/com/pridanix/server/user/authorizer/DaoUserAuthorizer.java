/*
 * Answers a join request by looking up its token in the user file and writing the result into the
 * response. An admitted user gets code 2 and their id. A refused one gets code 3, id -1 and a
 * message key. A read failure gives code 4. With autoCreateUsers set, an unknown token is saved as
 * a new player and admitted. Each call creates, opens and closes its own UserDao.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.server.S;
import com.pridanix.server.user.User;
import com.pridanix.server.user.UserDao;

public class DaoUserAuthorizer implements UserAuthorizer
{
    /**
     * Set to false by the no-argument constructor, so unknown tokens are refused unless this flag
     * is turned on.
     */
    private final boolean autoCreateUsers;

    public DaoUserAuthorizer()
    {
        this(false);
    }

    public DaoUserAuthorizer(final boolean autoCreateUsers)
    {
        this.autoCreateUsers = autoCreateUsers;
    }

    @Override
    public void authorize(final JoinRequest request, final JoinResponse response)
    {
        try
        {
            final UserDao dao = UserDao.create(S.directoryData);
            dao.open();
            boolean found = false;
            for (final User user : dao.listAll())
            {
                // Only the first user with a matching token is judged, because every branch below
                // ends with a break.
                if (user.token.equals(request.token))
                {
                    found = true;

                    if (user.role == User.ROLE_PENDING)
                    {
                        response.code = 3;
                        response.userId = -1;
                        response.message = "error.RolePending";
                        break;
                    }

                    if (user.role == User.ROLE_BANNED)
                    {
                        response.code = 3;
                        response.userId = -1;
                        response.message = "error.Banned";
                        break;
                    }

                    if (user.role == User.ROLE_MODERATOR)
                    {
                        // Moderators and players are admitted the same way; neither branch sets
                        // message, so it keeps whatever value the response already had.
                        response.code = 2;
                        response.userId = user.id;
                        break;
                    }

                    if (user.role == User.ROLE_PLAYER)
                    {
                        response.code = 2;
                        response.userId = user.id;
                        break;
                    }

                    // A stored role outside the four known codes refuses the user.
                    response.code = 3;
                    response.userId = -1;
                    response.message = "error.InvalidRole";
                    break;
                }
            }

            if (!found)
            {
                if (autoCreateUsers)
                {
                    final User user = new User();
                    // nextId scans the same loaded list, so the new user gets the highest existing
                    // id plus one.
                    user.id = dao.nextId();
                    user.role = User.ROLE_PLAYER;
                    user.token = request.token;
                    dao.add(user);
                    // The file is saved before the response is filled, so a save failure lands in
                    // the catch and reports code 4 instead of an admission.
                    dao.save();

                    response.code = 2;
                    response.userId = user.id;
                }
                else
                {
                    response.userId = -1;
                    response.code = 3;
                    response.message = "error.InvalidUser";
                }
            }

            dao.close();
        }
        catch (Exception e)
        {
            // Any exception from opening, reading or saving overwrites whatever the loop had set,
            // so the caller sees code 4.
            response.userId = -1;
            response.code = 4;
            response.message = "error.UnableToReadUsers";
        }
    }
}
