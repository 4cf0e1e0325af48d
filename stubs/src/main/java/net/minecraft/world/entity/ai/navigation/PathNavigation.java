// Stand-in for the game's PathNavigation: remembers where it was sent; no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;

public final class PathNavigation {
    private BlockPos target;

    public boolean moveTo(double x, double y, double z, double speed) {
        target = BlockPos.containing(x, y, z);
        return true;
    }

    public BlockPos getTargetPos() {
        return target;
    }
}
