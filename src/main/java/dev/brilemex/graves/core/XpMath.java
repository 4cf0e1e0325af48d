package dev.brilemex.graves.core;

/**
 * Experience points, counted as points rather than levels.
 *
 * <p>Vanilla drops the player's level times 7 on death, capped at 100.
 */
public final class XpMath {

    private XpMath() {}

    /** Experience required for one level, in vanilla. */
    public static int toNext(int level) {
        // Level 0 needs 7, level 15 needs 37, and level 30 needs 112.
        if (level >= 30) return 112 + (level - 30) * 9;
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + level * 2;
    }

    /** Total experience points for {@code level} plus {@code progress} toward the next one. */
    public static int totalPoints(int level, float progress) {
        long sum = 0;
        for (int l = 0; l < Math.max(0, level); l++) sum += toNext(l);
        // Progress is clamped to 0..1. Level 0 at 0.5 adds round(3.5) = 4.
        sum += Math.round(Math.max(0f, Math.min(1f, progress)) * toNext(Math.max(0, level)));
        // Summed as a long and capped, so very high levels do not wrap negative.
        return (int) Math.min(Integer.MAX_VALUE, sum);
    }

    /** The share that stays in the grave, rounded down. */
    public static int kept(int points, int percent) {
        int p = Math.max(0, Math.min(100, percent));
        // Rounded down: 55 points at 50 percent keeps 27.
        return (int) Math.floor(points * (p / 100.0));
    }

    /** Vanilla drops 7 per level, up to 100 points. */
    public static int vanillaDrop(int level) {
        // Level 14 drops 98, and level 15 and above drop 100.
        return Math.min(Math.max(0, level) * 7, 100);
    }
}
