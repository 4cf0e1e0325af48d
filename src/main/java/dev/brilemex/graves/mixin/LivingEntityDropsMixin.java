package dev.brilemex.graves.mixin;

import dev.brilemex.graves.Graves;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDropsMixin {
  /**
   * At HEAD of the death drops, so a player's grave is made after die's head (onDie) and before
   * the inventory and the experience drop. die calls this once per death.
   */
  @Inject(method = "dropAllDeathLoot", at = @At("HEAD"))
  private void brilemexGraves$capture(ServerLevel level, DamageSource source, CallbackInfo ci) {
    if ((Object) this instanceof ServerPlayer player) Graves.capture(player);
  }
}
