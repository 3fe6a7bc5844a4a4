/*
 * Runs enemy waves in a world. init collects every enemy Dna. startWave records who began the wave
 * and asks each qualifying spawner entity for a squad. update ticks the running wave each frame
 * and raises the level when it ends. stopWave removes enemies and lowers the level. The wave is
 * built on the first spawnNextSquad call and shared by all spawners, each call taking its next
 * squad. Completion and stop both broadcast the world state (type 16) and an Act (type 21), with
 * different action values.
 */
package com.pridanix.server.waves;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Group;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.Collections;

public class GameLogic
{
    /**
     * Filled in init with every Dna matching group ENEMY; stopWave removes entities by the same
     * group value.
     */
    private final ArrayList<Dna> allEnemies = new ArrayList<>();
    /**
     * Set only by init; until then spawnNextSquad does nothing.
     */
    private boolean initialized;
    private World world;
    /**
     * Non-null while a wave is in progress. startWave ignores calls while it is set, and its Dna
     * is switched when the wave ends.
     */
    public Entity waveStarter;
    private Wave wave;

    /**
     * Level at which difficultyMultiplier reaches 1: level 25 gives 0.5 and level 100 gives 2.
     */
    private static final float PEAK_LEVEL = 50f;

    public void init(final World world)
    {
        this.world = world;
        // A wave of a previous world does not carry over.
        wave = null;
        waveStarter = null;
        // Clearing first keeps a repeated init from listing the same Dna twice.
        allEnemies.clear();
        for (final Dna dna : DnaMap.listAll())
        {
            if (Group.match(dna.group, Group.ENEMY))
            {
                allEnemies.add(dna);
            }
        }

        initialized = true;
    }

    public void spawnNextSquad(final Entity spawner)
    {
        if (!initialized)
        {
            return;
        }

        if (waveStarter == null)
        {
            return;
        }

        if (wave == null)
        {
            final int level = S.world.worldState.level;
            final ArrayList<Dna> leaders = new ArrayList<>();
            final ArrayList<Dna> troopers = new ArrayList<>();

            for (final Dna dna : allEnemies)
            {
                final boolean leader = Group.match(dna.group, Group.LEADER);
                // Only Dna at or below the world level are eligible; group LEADER sorts them into
                // leaders and troopers.
                if (dna.level <= level)
                {
                    if (leader)
                    {
                        leaders.add(dna);
                    }
                    else
                    {
                        troopers.add(dna);
                    }
                }
            }

            Ge.log.v("Wave creating at level " + level + " leaders:" + leaders.size() + " troopers:" + troopers.size() + " @ " + S.world.worldState.getTimeString());

            // This is only logged; the wave is still built with empty squads, tracks no entities,
            // and so ends on its first update tick, which raises the level.
            if (leaders.isEmpty() && troopers.isEmpty())
            {
                Ge.log.e("Wave error: no enemies found for level " + level);
            }

            final float difficultyMultiplier = level / PEAK_LEVEL;
            wave = new Wave(difficultyMultiplier);
            // Squad count is min(level, 10) + 1, so level 3 gives 4 squads and level 15 gives 11.
            for (int i = Math.min(level, 10) + 1; i > 0; --i)
            {
                Collections.shuffle(leaders);
                Collections.shuffle(troopers);
                // Five trooper slots are filled round-robin from the shuffled list; with troopers
                // A and B the troop is A, B, A, B, A. An empty list gives an empty array, so the
                // modulo below never divides by zero.
                final Dna[] troop = new Dna[troopers.isEmpty() ? 0 : 5];
                for (int t = 0; t < troop.length; ++t)
                {
                    final Dna dna = troopers.get(t % troopers.size());
                    troop[t] = dna;
                }

                // After the shuffle, index 0 is a random eligible leader; the squad has no leader
                // when none qualify.
                final Dna leader = leaders.isEmpty() ? null : leaders.get(0);

                final Squad squad = new Squad(leader, troop);
                wave.add(squad);
            }
        }

        Ge.log.v("Wave spawning for " + spawner);
        // Each call takes one squad, so once there are no squads left, further spawners get
        // nothing.
        wave.spawn(spawner);
    }

    public void startWave(final Entity waveActioner)
    {
        if (waveStarter == null)
        {
            waveStarter = waveActioner;
            // Walks the first entities.size slots and skips empty ones.
            for (int i = 0; i < S.world.entities.size; ++i)
            {
                final Entity entity = S.world.entities.items[i];
                if (entity == null)
                {
                    continue;
                }

                if (!entity.active || entity.dna == null || !entity.dna.spawnWave)
                {
                    continue;
                }

                if (!entity.awake)
                {
                    continue;
                }

                // waveStarter is already set above, so this passes the check in spawnNextSquad,
                // and the first qualifying spawner builds the wave.
                spawnNextSquad(entity);
            }

            Ge.log.v("Wave started by " + waveActioner);
        }
    }

    /**
     * Removes every active entity in group ENEMY in the world, not just this wave's, and lowers the
     * level by one, never below 1.
     */
    public void stopWave()
    {
        if (wave != null)
        {
            int entities = 0;
            for (int i = 0; i < S.world.entities.size; ++i)
            {
                final Entity entity = S.world.entities.items[i];
                if (entity == null)
                {
                    continue;
                }

                if (!entity.active)
                {
                    continue;
                }

                if (entity.dna == null || !Group.match(entity.dna.group, Group.ENEMY))
                {
                    continue;
                }

                // Every active ENEMY entity in the world is removed, including ones this wave did
                // not spawn.
                entity.remove();
                ++entities;
            }

            Ge.log.v("Wave stopped: " + entities + " entities");

            wave = null;

            if (waveStarter != null)
            {
                waveStarter.switchDna();
                waveStarter = null;
            }

            // At level 1 no world state is broadcast, but the stop Act below is still sent.
            if (world.worldState.level > 1)
            {
                world.worldState.level--;
                S.sessions.broadcast(16, world.worldState);
                Ge.log.v("World - lost level: " + world.worldState.level);
            }

            final Act act = new Act();
            // A stop sends action 24; a completion in update sends action 21 under the same
            // message type.
            act.action = 24;
            S.sessions.broadcast(21, act);
        }
    }

    public void update(final float dt)
    {
        // Reset every tick and set again only while the wave reports it is running, so it reads
        // false when no wave exists.
        world.worldState.wave = false;

        if (wave != null)
        {
            if (wave.update(dt))
            {
                world.worldState.wave = true;
            }
            else
            {
                Ge.log.v("Wave completed level " + world.worldState.level);

                wave = null;
                waveStarter.switchDna();
                waveStarter = null;

                // Unlike the drop in stopWave, this increase has no upper bound.
                world.worldState.level++;
                S.sessions.broadcast(16, world.worldState);

                final Act act = new Act();
                act.action = 21;
                S.sessions.broadcast(21, act);

            }
        }
    }
}
