package unnamed;

/**
 * Experience each level needs, indexed by the hero's current level.
 */
public final class ExpTable {
    public static final int[] levelExp = {100, 100, 250, 450, 700, 1000, 1400, 1900, 2500, 3200, 4000, 5000, 6200, 7600, 9200, 11000, 13000, 15500, 18500, 22000, 26000};
}
