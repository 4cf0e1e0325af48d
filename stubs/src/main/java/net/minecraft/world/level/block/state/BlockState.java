// Stand-in for the game's BlockState: a block with no properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public record BlockState(Block block) {
    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block.toString().equals("minecraft:air");
    }

    public FluidState getFluidState() {
        return block.isFluid() ? FluidState.FLOWING : FluidState.EMPTY;
    }
}
