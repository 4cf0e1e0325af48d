// Stand-in for the game's Interaction entity: an invisible box that players right-click.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Interaction extends Entity {
    public Interaction(EntityType<?> type, Level level) {
        super(type, level);
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 at) {
        return InteractionResult.PASS;
    }
}
