// Stand-in for Minecraft's DoubleTag: a double tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    public byte getId() { return 6; }
    public Tag copy() { return this; }
    public Number box() { return value; }
}
