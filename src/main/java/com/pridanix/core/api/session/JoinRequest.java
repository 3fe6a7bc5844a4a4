/*
 * Carries the token string sent to ask to join.
 */
package com.pridanix.core.api.session;

public class JoinRequest {
    public String token;
}
