// Stand-in for the game's Attributes: the two the mod changes.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health");
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage");

    private Attributes() {}
}
