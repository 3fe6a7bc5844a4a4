/*
 * Admits every join request without any check, giving code 2, user id 1 and no message, so all
 * clients share id 1.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;

public class SimpleUserAuthorizer implements UserAuthorizer
{
    @Override
    public void authorize(final JoinRequest request, final JoinResponse response)
    {
        response.code = 2;
        response.userId = 1;
        response.message = null;
    }
}
