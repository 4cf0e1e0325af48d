// Stand-in for Minecraft's ByteTag: a byte tag; booleans are 0 and 1.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public byte getId() { return 1; }
    public Tag copy() { return this; }
    public Number box() { return value; }
}
