// Stand-in for the game's sound events: names only, nothing plays here.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_BREAK = new SoundEvent("block.amethyst_block.break");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = new SoundEvent("block.amethyst_block.resonate");
    public static final SoundEvent GLASS_BREAK = new SoundEvent("block.glass.break");

    private SoundEvents() {}
}
