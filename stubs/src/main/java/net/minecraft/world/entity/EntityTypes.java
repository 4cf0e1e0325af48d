// Stand-in for the game's entity type registry: the kinds the mod, its demo, its host and its tests use.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Interaction> INTERACTION = new EntityType<>("interaction", "Interaction", Interaction::new, 1f, 0, 0);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY =
            new EntityType<>("block_display", "Block Display", Display.BlockDisplay::new, 0f, 0, 0);
    /**
     * Zombie, husk and warden build a plain Mob here, with none of the behaviour of the game's own
     * class for each.
     */
    public static final EntityType<Mob> ZOMBIE = new EntityType<>("zombie", "Zombie", Mob::new, 1.95f, 20, 3);
    public static final EntityType<Mob> HUSK = new EntityType<>("husk", "Husk", Mob::new, 1.95f, 20, 3);
    public static final EntityType<Mob> WARDEN = new EntityType<>("warden", "Warden", Mob::new, 2.9f, 500, 30);
    public static final EntityType<TamableAnimal> WOLF = new EntityType<>("wolf", "Wolf", TamableAnimal::new, 0.85f, 8, 4);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", "Player", null, 1.8f, 20, 1);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", "Item", null, 0.25f, 0, 0);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = new EntityType<>("experience_orb", "Experience Orb", null, 0.5f, 0, 0);

    private EntityTypes() {}
}
