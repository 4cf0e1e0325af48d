// Stand-in for the game's Blocks: the blocks the mod, its host and its tests use.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air", false);
    public static final Block STONE = new Block("stone", false);
    public static final Block COBBLESTONE = new Block("cobblestone", false);
    public static final Block GLASS = new Block("glass", false);
    public static final Block LAVA = new Block("lava", true);
    public static final Block WATER = new Block("water", true);
    public static final Colored STAINED_GLASS =
            new Colored(new Block("light_gray_stained_glass", false), new Block("white_stained_glass", false));

    /** The stained glass blocks by colour. */
    public record Colored(Block lightGray, Block white) {}

    private Blocks() {}
}
