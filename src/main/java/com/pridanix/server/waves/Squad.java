package com.pridanix.server.waves;

import com.pridanix.core.api.dna.Dna;

/**
 * leaderDna may be null. As built by GameLogic, troop holds five entries, or none when no trooper
 * is eligible, and the array is stored as given.
 */
public class Squad
{
    public final Dna leaderDna;
    public final Dna[] troop;

    public Squad(final Dna leaderDna, final Dna[] troop)
    {
        this.leaderDna = leaderDna;
        this.troop = troop;
    }
}
