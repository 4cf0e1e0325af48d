// Stand-in for the game's InteractionResult: whether a click was handled.
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS }
