/*
 * Holds one connected user's fixed id, token and messenger, plus the player entity that
 * SessionManager.join assigns after construction.
 */
package com.pridanix.server.session;

import com.pridanix.server.entity.Entity;

import fabrica.ge.messenger.Messenger;

public class Session {

    public final int id;
    public final String token;
    public final Messenger messenger;
    public Entity player;

    public Session(int id, String token, Messenger messenger) {
        this.id = id;
        this.token = token;
        this.messenger = messenger;
    }

}
