// Stand-in for Minecraft's StringTag: a string tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte getId() { return 8; }
    public Tag copy() { return this; }
}
