// Stand-in for Minecraft's NbtAccounter: the read-size limit for tag files; only the unlimited one exists here.
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {}

    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
