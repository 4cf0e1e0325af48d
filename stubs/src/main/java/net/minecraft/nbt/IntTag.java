// Stand-in for Minecraft's IntTag: an int tag.
package net.minecraft.nbt;

public record IntTag(int value) implements NumericTag {
    public byte getId() { return 3; }
    public Tag copy() { return this; }
    public Number box() { return value; }
}
