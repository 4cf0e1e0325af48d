// Stand-in for the game's Brightness: block and sky light of a display.
package net.minecraft.util;

public record Brightness(int block, int sky) {}
