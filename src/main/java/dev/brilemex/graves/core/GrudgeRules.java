package dev.brilemex.graves.core;

/**
 * The Grudge's leash around its grave, when it gives up, and which mobs may become one.
 */
public final class GrudgeRules {

    private GrudgeRules() {}

    public enum Leash {
        STAY,
        WALK_BACK,
        DROP_TARGET_AND_WALK_BACK,
        TELEPORT_BACK
    }

    /** Number of falls after which the Grudge gives up. */
    public static final int FALLS_TO_GIVE_UP = 2;

    /**
     * @param distance blocks from the grave
     * @param hasTarget whether it is currently fighting something
     */
    public static Leash leash(
            double distance, boolean hasTarget, double leash, double chase, double leashMax) {
        // Checked from farthest out, so past leashMax it always teleports, target or not. With
        // 12/18/32, at 20 blocks a Grudge with a target drops it, one without walks back, and at
        // 15 blocks with a target it stays.
        if (distance > leashMax) return Leash.TELEPORT_BACK;
        if (distance > chase && hasTarget) return Leash.DROP_TARGET_AND_WALK_BACK;
        if (distance > leash && !hasTarget) return Leash.WALK_BACK;
        return Leash.STAY;
    }

    public enum AfterOwnerKilled {
        TIRED,
        GAVE_UP
    }

    /** Outcome of one more fall on top of {@code fallsSoFar}. */
    public static AfterOwnerKilled ownerKilled(int fallsSoFar) {
        // With 2 falls to give up, fallsSoFar 0 gives TIRED and 1 or more gives GAVE_UP.
        return fallsSoFar + 1 >= FALLS_TO_GIVE_UP ? AfterOwnerKilled.GAVE_UP : AfterOwnerKilled.TIRED;
    }

    /** Whether a mob may become the Grudge guarding a grave. */
    public static boolean mayBecomeGrudge(
            boolean enabled,
            boolean isMob,
            boolean alive,
            boolean blacklisted,
            boolean named,
            boolean owned,
            boolean ownerHasOne,
            boolean gaveUpBefore) {
        // Every condition must hold, so any single false rejects the mob.
        return enabled
                && isMob
                && alive
                && !blacklisted
                && !named
                && !owned
                && !ownerHasOne
                && !gaveUpBefore;
    }
}
