/*
 * Holds the squads of one wave and the entities it has spawned. spawn takes squads from the front
 * and creates the leader and troop near the spawner, scaling health and stamina by
 * difficultyMultiplier. update drops tracked entities that died, went inactive or stopped being
 * enemies, and reports whether any are left. A countdown of 240 dt units also ends the wave.
 */
package com.pridanix.server.waves;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;

public class Wave
{
    public final ArrayList<Squad> squads = new ArrayList<>();
    private final ArrayList<Entity> entities = new ArrayList<>();
    public float difficultyMultiplier = 1f;

    /**
     * Reduced by dt on each update; once it goes below zero, update reports the wave over even if
     * enemies survive.
     */
    private float maxWaveTime = 240f;

    public Wave(final float difficultyMultiplier)
    {
        this.difficultyMultiplier = difficultyMultiplier;
    }

    private void initEntity(final Dna dna, final int posX, final int posY)
    {
        // Example: maxHealth 100 and multiplier 0.5 give 45 to 55, depending on the 0.9 to 1.1
        // roll.
        final int health = MathUtils.round(MathUtils.random(0.9f, 1.1f) * dna.maxHealth * difficultyMultiplier);
        final int stamina = MathUtils.round(MathUtils.random(0.9f, 1.1f) * dna.maxStamina * difficultyMultiplier);

        // Each axis is offset by -1, 0 or 1, so squad members spread over the 3x3 cells around the
        // spawner.
        final Entity entity = S.world.entities.create(dna, posX + MathUtils.random(-1, 1), posY + MathUtils.random(-1, 1), health, stamina);
        entity.applyStates();
        // A multiplier of 0.5 gives modifyFactor 2; at 1 or above it stays at 1.
        entity.modifyFactor = Math.max(1f / difficultyMultiplier, 1f);

        if (dna.generate != null)
        {
            // Picks one generate entry at random, index 0 to length - 1, and equips it in the
            // right hand.
            final Dna e = DnaMap.get(dna.generate.dnas[MathUtils.random(dna.generate.dnas.length - 1)]);
            final Entity equip = S.world.entities.create(e, entity.posX, entity.posY);
            equip.applyStates();
            entity.equip(equip, EquipSlot.RIGHT_HAND);
        }

        entities.add(entity);
    }

    public Wave add(final Squad squad)
    {
        squads.add(squad);
        return this;
    }

    public void spawn(final Entity spawner)
    {
        if (squads.isEmpty())
        {
            return;
        }

        // Removing from the front hands out squads in the order GameLogic added them.
        final Squad squad = squads.remove(0);
        if (squad.leaderDna != null)
        {
            initEntity(squad.leaderDna, spawner.posX, spawner.posY);
        }

        for (final Dna dna : squad.troop)
        {
            initEntity(dna, spawner.posX, spawner.posY);
        }
    }

    /**
     * Drops dead, inactive or no longer hostile entities; returns true while the wave is still running.
     */
    public boolean update(final float dt)
    {
        boolean running = false;
        int size = entities.size();

        maxWaveTime -= dt;
        if (maxWaveTime < 0)
        {
            return running;
        }

        // After a removal at i, stepping i and size back keeps the next entity from being skipped.
        for (int i = 0; i < size; ++i)
        {
            final Entity entity = entities.get(i);
            if (entity.lifeState.health <= 0 || !entity.active || !entity.enemy)
            {
                entities.remove(i);
                --i;
                --size;
            }
        }

        if (size > 0)
        {
            running = true;
        }

        return running;
    }
}
