/*
 * Decides whether a join request is admitted by filling in the given response.
 */
package com.pridanix.server.user.authorizer;

import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;

public interface UserAuthorizer
{
    void authorize(JoinRequest request, JoinResponse response);
}
