// Stand-in for the game's SoundSource: the volume channels the mod plays on.
package net.minecraft.sounds;

public enum SoundSource { PLAYERS, HOSTILE }
