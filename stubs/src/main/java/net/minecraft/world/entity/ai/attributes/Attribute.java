// Stand-in for the game's Attribute: a named stat of living entities.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name) {}
