/*
 * Lets code cast a block display entity to this interface and call its setBlockState through a
 * generated invoker.
 */
package dev.brilemex.graves.mixin;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Invoker for BlockDisplay's block state setter. */
@Mixin(Display.BlockDisplay.class)
public interface BlockDisplayAccess {
    @Invoker("setBlockState")
    void brilemexGraves$setBlockState(BlockState state);
}
