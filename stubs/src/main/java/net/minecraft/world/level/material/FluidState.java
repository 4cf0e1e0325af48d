// Stand-in for the game's FluidState: whether a block holds a fluid.
package net.minecraft.world.level.material;

public enum FluidState {
    EMPTY, FLOWING;

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
