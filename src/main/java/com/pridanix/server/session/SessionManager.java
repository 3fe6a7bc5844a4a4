/*
 * Tracks connected sessions by user id and sends messages out to them. sessionMap is the master
 * record. active is an array snapshot of it, rebuilt on every join and leave and read by the
 * broadcast, lookup and visibility methods. broadcastIfVisible and isVisible share one visibility
 * rule: enemies and active controlled entities are seen by everyone, and anything else only by
 * sessions whose player canSee it. startDiscovery and stopDiscovery manage a single
 * DiscoveryServer on port 9999.
 */
package com.pridanix.server.session;

import com.pridanix.core.api.session.Leave;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;

import fabrica.ge.discovery.DiscoveryServer;
import fabrica.ge.messenger.Messenger;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {

    private final Map<Integer, Session> sessionMap = new HashMap<Integer, Session>();
    /**
     * Holds sessionMap's values in HashMap iteration order; it is replaced wholesale rather than
     * edited in place.
     */
    public Session[] active = new Session[0];
    private DiscoveryServer discoveryServer;

    public void broadcast(int messageId, Object object) {
        for (int i = 0; i < active.length; i++) {
            Session session = active[i];
            session.messenger.send(messageId, object);
        }
    }

    public void broadcastIfVisible(Entity entity, int messageId, Object object) {
        boolean entityVisible = entity.enemy || (entity.controlled && entity.active);
        for (int i = 0; i < active.length; i++) {
            Session session = active[i];
            // Each active session's player must be non-null here; join assigns it.
            if (entityVisible || session.player.canSee(entity)) {
                session.messenger.send(messageId, object);
            }
        }
    }

    public void clear() {
        sessionMap.clear();
        active = new Session[0];
    }

    public Session get(int userId) {
        return sessionMap.get(userId);
    }

    public Session getByPlayerId(int playerId) {
        for (int i = 0; i < active.length; i++) {
            Session session = active[i];
            if (session.player.id == playerId) {
                return session;
            }
        }
        return null;
    }

    public Session getRandomSession() {
        if (active.length > 0) {
            // MathUtils.random(int) includes its bound, so with 3 sessions this picks index 0, 1
            // or 2.
            return active[MathUtils.random(active.length - 1)];
        }
        return null;
    }

    public boolean isVisible(Entity entity) {
        if (!entity.enemy && (!entity.controlled || !entity.active)) {
            for (int i = 0; i < active.length; i++) {
                if (active[i].player.canSee(entity)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    public Session join(int id, String token, Messenger messenger, Entity player) {
        Session session = new Session(id, token, messenger);
        sessionMap.put(id, session);
        // The session is stored as the messenger's user data, linking its traffic back to it. A
        // repeated id replaces the earlier session in the map, so the old one drops out of active.
        messenger.setUserData(session);
        active = sessionMap.values().toArray(new Session[sessionMap.size()]);
        session.player = player;
        player.connected = true;
        return session;
    }

    /**
     * An unknown id changes nothing and returns null; otherwise the removed session is returned
     * and its player, if set, is marked disconnected.
     */
    public Session leave(int userId) {
        Session session = get(userId);

        if (session != null) {
            sessionMap.remove(userId);
            active = sessionMap.values().toArray(new Session[sessionMap.size()]);

            if (session.player != null) {
                session.player.connected = false;
            }
        }
        return session;
    }

    public void leaveAll() {
        // Each session yields one Leave message (id 2) that is sent to every session, so n
        // sessions cost n×n sends; a throw is printed and the next session's message still goes
        // out.
        for (Session session : active) {
            Leave msg = new Leave();
            msg.userId = session.id;
            msg.charId = session.player.id;
            try {
                broadcast(2, msg);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        clear();
    }

    public void startDiscovery(String title) {
        // Any running discovery server is closed first (freeing its socket at once), so only one
        // ever announces to port 9999. It announces to S.broadcastAddress when that is set.
        if (discoveryServer != null) {
            discoveryServer.close();
        }
        discoveryServer = new DiscoveryServer(9999, title, S.broadcastAddress);
        discoveryServer.startServer();
    }

    public void stopDiscovery() {
        if (discoveryServer != null) {
            discoveryServer.close();
            // Nulling the field lets a later startDiscovery skip the close.
            discoveryServer = null;
        }
    }
}
