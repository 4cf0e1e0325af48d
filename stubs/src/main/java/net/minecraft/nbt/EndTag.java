// Stand-in for Minecraft's EndTag: the empty tag, also the end marker of a compound.
package net.minecraft.nbt;

public enum EndTag implements Tag {
    INSTANCE;

    public byte getId() { return 0; }
    public Tag copy() { return this; }
    public String toString() { return "END"; }
}
