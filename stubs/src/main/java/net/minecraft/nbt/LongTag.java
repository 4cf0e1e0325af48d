// Stand-in for Minecraft's LongTag: a long tag.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    public byte getId() { return 4; }
    public Tag copy() { return this; }
    public Number box() { return value; }
}
