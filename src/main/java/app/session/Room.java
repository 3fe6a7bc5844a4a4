/*
 * Tracks, for one player's connection, which creature species ids the client already knows, and
 * batches what to send it. queueUpdate, requeueIfKnown and onPlayerRemoved fill two synchronized
 * lists, updates and removals. flush writes each queued update as full state or as a delta, sends
 * queued objective events, sends removal messages, and forgets known ids that got no update this
 * round. flush does not empty the updates or removals lists; clearQueues does. knownIds and
 * lastSyncTime carry over between flushes.
 */
package app.session;

import app.net2.MessageSink;
import entity.Creature;
import event.ObjectiveEvent;
import genetics.Dna;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Room {
    public final int roomId;
    public final String roomName;
    public Creature player;
    public final MessageSink sink;
    public final List<ObjectiveEvent> events = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the previous flush, zero before the first one. It serves both as
     * the delta base and as the recency cutoff.
     */
    private long lastSyncTime;
    /**
     * Species ids the client has been sent. The TreeSet keeps them unique and ordered.
     */
    private final Set<Integer> knownIds = new TreeSet<>();
    /**
     * Scratch set rebuilt at each flush: the ids known at the start, minus those updated during
     * that flush.
     */
    private final Set<Integer> pendingRemovals = new TreeSet<>();
    private final List<Creature>  removals = Collections.synchronizedList(new ArrayList<Creature>());
    private final List<Creature>  updates  = Collections.synchronizedList(new ArrayList<Creature>());

    public Room(int id, String name, MessageSink sink) {
        this.roomId = id; this.roomName = name; this.sink = sink;
    }

    public void queueUpdate(Creature creature) {
        if (creature == null) return;
        // Inactive creatures are dropped outright, not even checked for removal.
        if (!creature.active) return;
        // player must be set here, because it is dereferenced without a null check.
        if (player.canTarget(creature)) {
            synchronized (updates) {
                updates.add(creature);
            }
            // The cooldown is zeroed only for creatures the player can target.
            creature.attackCooldown = 0.0F;
        } else {
            requeueIfKnown(creature);
        }
    }

    public void clearQueues() {
        synchronized (updates) {
            updates.clear();
        }

        synchronized (removals) {
            removals.clear();
        }
    }

    public void onPlayerRemoved(Creature p) {
        // Interactable ones are forgotten silently. Others are queued so that flush sends the
        // client a removal message.
        if (Creature.isInteractable(p)) {
            knownIds.remove(p.species);
        } else {
            synchronized (removals) {
                this.removals.add(p);
            }
        }
    }

    public void requeueIfKnown(Creature c) {
        // Only ids the client already knows need a removal message; unknown ones are ignored.
        if (knownIds.contains(c.species)) {
            synchronized (removals) {
                removals.add(c);
            }
        }
    }

    public void flush() {
        // Without a player, nothing runs, including the lastSyncTime stamp.
        if (this.player == null) return;
        this.pendingRemovals.clear();
        this.pendingRemovals.addAll(this.knownIds);

        synchronized (this.updates) {
            for (Creature v : this.updates) {
                // Changed since the last sync but no longer targetable: the entry is sent as a
                // removal instead of as state.
                if (v.lastUpdateTime > this.lastSyncTime && !this.player.canTarget(v)) {
                    synchronized (this.removals) {
                        this.removals.add(v);
                    }
                    continue;
                }
                // Removing the id from pendingRemovals keeps it from being forgotten at the end of
                // this flush.
                this.pendingRemovals.remove(v.species);
                boolean isNew = this.knownIds.add(v.species);
                // new ids get a full state, known ones a delta since the last sync
                v.writeDelta(this.sink, isNew ? 0L : this.lastSyncTime);
            }
        }

        for (ObjectiveEvent ev : this.events) {
            this.sink.send(19, ev);
        }

        // Events are cleared once sent, so each event goes out only once.
        this.events.clear();
        synchronized (this.removals) {
            for (Creature r : this.removals) {
                this.knownIds.remove(r.species);
                // Each removal sends message type 8 carrying a fresh Dna built from the species
                // id.
                this.sink.send(8, new Dna(r.species));
            }
        }
        // Ids known before this flush that got no update are dropped without a removal message.
        // For example, known {1, 2} with an update only for 1 leaves {1}.
        for (Integer id : this.pendingRemovals) this.knownIds.remove(id);
        // Stamped after all sends. The next flush uses it for the lastUpdateTime check and as the
        // delta base for known ids.
        this.lastSyncTime = System.currentTimeMillis();
    }
}
