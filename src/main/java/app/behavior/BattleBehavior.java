/*
 * Battle mode: with no wave task and the level below the end level, update starts the waves, sets
 * the timer to 5 and marks a broadcast pending. postUpdate runs the timer down once phase is 2 or
 * the end level is reached, sends the score ranking once, and finishes the rooms when the timer is
 * at or below zero.
 */
package app.behavior;

import app.session.Room;
import engine.Engine;
import entity.Creature;
import flags.Flags;
import game.world.World2;
import log.AppLog;
import score.Score;
import score.ScoreUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BattleBehavior implements Behavior {
    private float timer;
    /**
     * Set when waves start and cleared after dispatch, so the ranking goes out once per start.
     */
    private boolean sortPending;
    private final List<Creature> units = new ArrayList<>();

    /**
     * Sorts units by score.f descending, stable so ties keep entry order, and stores the 1-based
     * rank in score.d, so f values 30, 10, 20 get d 1, 3, 2. Every room receives message 32, all
     * sharing the same scores array.
     */
    private void dispatch() {
        // highest score first
        Collections.sort(units, new Comparator<Creature>() {
            @Override
            public int compare(Creature left, Creature right) {
                return Short.compare(right.score.f, left.score.f);
            }
        });

        Score[] scores = new Score[units.size()];

        for (int i = 0; i < scores.length; i++) {
            Score score = units.get(i).score;
            score.d = (short) (i + 1);
            scores[i] = score;
        }

        for (Room room : Engine.roomManager.rooms) {
            ScoreUpdate msg = new ScoreUpdate();
            msg.playerId = room.player.id;
            msg.worldName = Engine.world.name;
            msg.kind = 0;
            msg.scores = scores;
            room.sink.send(32, msg);
        }
    }

    @Override
    public void onEnter(World2 world, Creature unit) {
        if (unit.isStunned()) {
            world.state.flags |= 1;
        }
        world.state.phase |= unit.dna.stance;

        if (unit.score != null) {
            units.add(unit);
        }
    }

    @Override
    public void update(World2 world, float delta) {
        if (world.waveTask == null && world.state.level < world.config.endLevel) {
            AppLog.logger.info("[Battle] started");
            sortPending = true;
            timer = 5f;
            world.startWaves();
        }

        Flags flags = Engine.flags;
        // Bit 4 is cleared each update and set again only while time left is negative, the wave
        // task is active and its progress exceeds 0.5.
        flags.bits &= ~4;

        if (world.state.getTimeLeft() < 0 &&
                world.waveTask != null && world.waveTask.isActive()) {
            world.state.flags |= 1;
            if (world.waveTask.progress() > 0.5f) {
                flags.bits |= 4;
            }
        } else {
            world.state.flags &= ~1;
        }

        world.state.phase = 0;
    }

    @Override
    public void postUpdate(World2 world, float delta) {
        if (world.state.phase == 2) {
            timer -= delta;
            if (sortPending) {
                dispatch();
                sortPending = false;
            }
            units.clear();
        } else if (world.state.level >= world.config.endLevel) {
            timer -= delta;
            world.state.phase = 1;
            if (sortPending) {
                dispatch();
                sortPending = false;
            }
        }

        if (timer <= 0) {
            Engine.roomManager.finish();
        }

        // onEnter refills the list, so it is emptied after every post-update.
        units.clear();
    }
}
