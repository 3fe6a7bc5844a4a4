/*
 * Keeps Rooms keyed by id and mirrors them in roomList, an array rebuilt from the map on every
 * create or remove. broadcast and sendMessage send to every room's sink immediately. sendTo,
 * sendToOwner and broadcastTick instead append ObjectiveEvents that go out at each room's next
 * flush. routeUpdate decides per room whether a creature becomes a queued update or a removal.
 * flushAll then makes every room send its batch, and clearAll empties their queues.
 */
package app.session;

import message.LocalizedMessage;
import packet.PlayerLeave;
import app.net2.MessageSink;
import entity.Creature;
import engine.Engine;
import game.entity.Entity;
import event.ObjectiveEvent;
import java.util.HashMap;
import java.util.Map;
import random.Chance;

public class RoomRegistry {
    public int roomCount = 0;
    /**
     * A HashMap, so the order of roomList follows the map and is unspecified.
     */
    private final Map<Integer, Room> roomsById = new HashMap<>();
    /**
     * Reassigned rather than mutated, so a loop already running over the old array is unaffected.
     */
    public Room[] roomList = new Room[0];

    public void clearAll() {
        for (Room r : this.roomList) r.clearQueues();
    }

    public void broadcast(int type, Object msg) {
        for (Room rm : this.roomList) rm.sink.send(type, msg);
    }

    public void sendMessage(String key, String... args) {
        LocalizedMessage m = new LocalizedMessage();
        m.senderId = -1;
        m.text = LocalizedMessage.format(key, args);
        m.type = 3;
        // Sent immediately as message type 4 to every room, not queued for flush.
        broadcast(4, m);
    }

    public void broadcastTick(byte id) {
        for (Room r : this.roomList) {
            // Each event carries the room's own player species, so every room must have a non-null
            // player here.
            r.events.add(new ObjectiveEvent(r.player.species, id, -1));
        }
    }

    public void sendTo(Creature c, ObjectiveEvent ev) {
        // Stationary or controlled creatures reach every room. Others reach only rooms whose
        // player can target them.
        boolean broadcast = c.isStationary() || c.isControlled();
        for (Room r : this.roomList) {
            if (broadcast || r.player.canTarget(c)) {
                r.events.add(ev);
            }
        }
    }

    public void clear() {
        this.roomsById.clear();
        // The map and snapshot are emptied together so lookups and loops stay consistent.
        this.roomList = new Room[0];
    }

    public void flushAll() {
        for (Room r : this.roomList) r.flush();
    }

    public Room getRoom(int id) {
        return this.roomsById.get(id);
    }

    public Room findByPlayerId(int id) {
        for (Room r : this.roomList) {
            // Linear scan, first match wins. Every room's player is dereferenced until a match is
            // found.
            if (r.player.species == id) return r;
        }
        return null;
    }

    public Room pickRandom() {
        // An empty registry returns null without calling Chance.
        if (this.roomList.length > 0) {
            return this.roomList[Chance.randomIndex(this.roomList.length - 1)];
        }
        return null;
    }

    public boolean isReady() {
        int required = Engine.settings.requiredPlayers;
        // A setting of 0 means never ready, not trivially ready.
        if (required == 0) return false;
        for (Room r : this.roomList) {
            // Each room with an authorized player counts once. For example, required 3 with two
            // authorized players leaves 1, so the result is false.
            if (r.player != null && r.player.authorized) required--;
        }
        return required <= 0;
    }

    public Room createRoom(int id, String name, MessageSink sink, Creature p) {
        Room r = new Room(id, name, sink);
        this.roomsById.put(id, r);
        // Reusing an id replaces the old room in both map and snapshot without deactivating that
        // room's player.
        this.roomList = this.roomsById.values().toArray(new Room[0]);
        r.player = p;
        // p is dereferenced, so it must not be null.
        p.authorized = true;
        // roomList was already rebuilt, so the new room receives its own join message.
        sendMessage("message.PlayerJoined", new String[]{p.profile.title});
        return r;
    }

    public Room removeRoom(int id) {
        Room r = getRoom(id);
        if (r == null) return null;
        this.roomsById.remove(id);
        // Rebuilt before the leave message, so the removed room does not receive it.
        this.roomList = this.roomsById.values().toArray(new Room[0]);
        Entity p = r.player;
        if (p != null) {
            sendMessage("message.PlayerLeft", new String[]{p.profile.title});
            // The player is deactivated only after the leave message has been sent.
            r.player.deactivate();
        }
        return r;
    }

    public void closeAll() {
        for (Room r : this.roomList) {
            // Every room's leave notice goes to every room: with 3 rooms, each sink gets 3 notices
            // before the registry is cleared.
            broadcast(2, new PlayerLeave(r.player.species));
        }
        clear();
    }

    public void sendToOwner(Creature creature, ObjectiveEvent ev) {
        // Only controlled creatures have an owning room, found by matching the player species.
        if (creature.isControlled()) {
            Room r = findByPlayerId(creature.species);
            if (r != null) r.events.add(ev);
        }
    }

    public boolean routeUpdate(Creature c) {
        boolean broadcast = c.isStationary() || c.isControlled();
        // Synced when active, or when it has auth state but is not yet authorized.
        boolean sync = c.active || (c.hasAuthState() && !c.authorized);
        boolean sent = false;
        for (Room r : this.roomList) {
            // Removed creatures only become removals, and only in rooms whose client knows them.
            if (c.removed) {
                r.requeueIfKnown(c);
                continue;
            }
            if (sync && (broadcast || r.player.canTarget(c))) {
                r.queueUpdate(c);
                // sent only records that queueUpdate was called. queueUpdate may still drop the
                // creature, for example when it is inactive.
                sent = true;
                continue;
            }
            // Not synced, or not visible from this room: removed from this client if it was known.
            r.requeueIfKnown(c);
        }

        // True if at least one room received a queueUpdate call.
        return sent;
    }

}
