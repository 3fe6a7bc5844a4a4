/*
 * Holds a species number; the empty constructor marks it unset with -1.
 */
package genetics;

public class Dna {

    public int species;

    public Dna() {
        species = -1;
    }

    public Dna(int species) {
        this.species = species;
    }
}
