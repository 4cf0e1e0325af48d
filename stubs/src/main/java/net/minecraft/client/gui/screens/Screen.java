// Stand-in for the game's Screen: a GUI screen over the world.
package net.minecraft.client.gui.screens;

public abstract class Screen {}
