package dev.brilemex.graves.mixin;

import dev.brilemex.graves.Graves;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Right-clicking an Interaction entity tagged {@code brilemex_graves.grave}.
 *
 * <p>On MAIN_HAND from a server player, hands the click to the grave; any click on a grave counts as handled.
 */
@Mixin(Interaction.class)
public abstract class InteractionMixin {

  @Inject(method = "interact", at = @At("HEAD"), cancellable = true)
  private void brilemexGraves$click(
      Player player, InteractionHand hand, Vec3 at, CallbackInfoReturnable<InteractionResult> cir) {
    Interaction self = (Interaction) (Object) this;
    // Interaction entities without this tag go through vanilla handling unchanged.
    if (!self.entityTags().contains(Graves.TAG_ANCHOR)) return;
    // Only a server player's main-hand click reaches the grave, so one right-click is not handled
    // twice.
    if (player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND) {
      Graves.clicked(sp, self);
    }
    // Set for every hand and on the client too, so vanilla interact never runs for a grave.
    cir.setReturnValue(InteractionResult.SUCCESS);
  }
}
