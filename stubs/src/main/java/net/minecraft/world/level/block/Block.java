// Stand-in for the game's Block: an id, and whether it is a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Block {
    private final String id;
    private final BlockState defaultState;
    final boolean fluid;

    Block(String id, boolean fluid) {
        this.id = id;
        this.fluid = fluid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean isFluid() {
        return fluid;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
