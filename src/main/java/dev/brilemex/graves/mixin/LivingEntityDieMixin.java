/*
 * Injects at the start of LivingEntity.die and passes the entity and its damage source to
 * Graves.onDie before the vanilla death handling runs.
 */
package dev.brilemex.graves.mixin;

import dev.brilemex.graves.Graves;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public abstract class LivingEntityDieMixin {
  /**
   * Shadows LivingEntity's own dead field, which the check below reads to skip entities already
   * marked dead.
   */
  @Shadow protected boolean dead;

  @Inject(method = "die", at = @At("HEAD"))
  private void brilemexGraves$die(DamageSource source, CallbackInfo ci) {
    LivingEntity self = (LivingEntity) (Object) this;
    // server side only, and only for an entity not already dead or removed
    if (dead || self.isRemoved() || self.level().isClientSide()) return;
    Graves.onDie(self, source);
  }
}
