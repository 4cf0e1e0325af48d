// Stand-in for the game's Level: a dimension with blocks set by the host (air by default).
package net.minecraft.world.level;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level {
    private static final Identifier DIMENSION = Identifier.withDefaultNamespace("dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_end"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC =
            Identifier.CODEC.xmap(id -> ResourceKey.create(DIMENSION, id), ResourceKey::identifier);

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public int getMinY() {
        // The same for every dimension here; in the game the nether and the end start at 0.
        return -64;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        // Always true here; the game's level gives false outside the build height or when the
        // state is unchanged.
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** The first block above the highest non-air block of the column, or the bottom of the world. */
    protected int columnTop(int x, int z) {
        int top = getMinY();
        for (BlockPos p : blocks.keySet())
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top) top = p.getY() + 1;
        return top;
    }
}
