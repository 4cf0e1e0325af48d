// Stand-in for the game's Heightmap: only its types are named; ServerLevel computes the height.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }

    private Heightmap() {}
}
