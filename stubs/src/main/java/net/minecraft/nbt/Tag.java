// Stand-in for Minecraft's NBT Tag: one value of the game's binary tag format.
package net.minecraft.nbt;

public interface Tag {
    /** The type byte written to files: 0 end, 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound. */
    byte getId();

    Tag copy();
}
