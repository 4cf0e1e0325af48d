// Stand-in for the game's Display entities: a transformed block drawn in the world, set through private setters.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Display extends Entity {
    private Transformation transformation;
    private Brightness brightnessOverride;
    private float viewRange = 1f;
    private int glowColorOverride = -1;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Each setter here only stores a field, unlike the game's, which write to the entity's synched
     * data that is sent to clients.
     */
    private void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    private void setBrightnessOverride(Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    private void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    private void setGlowColorOverride(int color) {
        this.glowColorOverride = color;
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.AIR.defaultBlockState();

        public BlockDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        private void setBlockState(BlockState state) {
            this.blockState = state;
        }

        public BlockState getBlockState() {
            return blockState;
        }
    }
}
