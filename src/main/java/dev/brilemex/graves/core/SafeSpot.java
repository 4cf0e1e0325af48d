package dev.brilemex.graves.core;

/**
 * Where the grave goes, when it is not where you died.
 *
 * <p>At the death point if it is above the bottom of the world, else where you last stood on ground, else on top of the
 * column below, else at spawn.
 */
public final class SafeSpot {

    private SafeSpot() {}

    public static final int MAX_LIFT = 24;

    public enum Where {
        HERE,
        LAST_GROUND,
        COLUMN_TOP,
        SPAWN
    }

    /**
     * @param deathY you died at this height
     * @param minY the lowest height of the world
     * @param columnTop top of the column at the death point, or Integer.MIN_VALUE
     * @param lastGround whether a recent spot you stood on is known
     */
    public static Where choose(double deathY, int minY, int columnTop, boolean lastGround) {
        // At least one block above the bottom is needed. With minY -64, deathY -63 stays here and
        // -63.5 does not.
        if (deathY >= minY + 1) return Where.HERE;
        if (lastGround) return Where.LAST_GROUND;
        // MIN_VALUE marks no column. A top at or below minY also falls through to spawn.
        if (columnTop != Integer.MIN_VALUE && columnTop > minY) return Where.COLUMN_TOP;
        return Where.SPAWN;
    }
}
