// Stand-in for the game's item registry: the items that the mod, its demo and its tests name.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air", 64);
    public static final Item COMPASS = new Item("compass", 64);
    public static final Item PAPER = new Item("paper", 64);
    public static final Item BREAD = new Item("bread", 64);
    public static final Item TORCH = new Item("torch", 64);
    public static final Item BOW = new Item("bow", 1);
    public static final Item SHIELD = new Item("shield", 1);
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1);
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet", 1);
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate", 1);
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings", 1);
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots", 1);
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate", 1);
    public static final Colored STAINED_GLASS = new Colored(new Item("light_gray_stained_glass", 64));

    /** The stained glass items by colour. */
    public record Colored(Item lightGray) {}

    private Items() {}
}
