// Stand-in for the game's Entity: UUID, position, tags, custom name and removal, in a level.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    protected Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean removed;
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void tick() {}

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Yaw and pitch are ignored here; the game also sets the rotation.
     */
    public void snapTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        return position().distanceToSqr(px, py, pz);
    }

    public float getBbHeight() {
        return type.height;
    }

    /** Standing on a solid block, not a fluid. */
    public boolean onGround() {
        // Worked out from the block just below the feet on each call, unlike the game, which keeps
        // a flag set by movement.
        BlockState below = level.getBlockState(BlockPos.containing(x, y - 0.01, z));
        return !below.isAir() && below.getFluidState().isEmpty();
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).getBlock() == Blocks.LAVA;
    }

    public boolean isInWater() {
        return level.getBlockState(blockPosition()).getBlock() == Blocks.WATER;
    }

    public Component getName() {
        return customName != null ? customName : type.getDescription();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set here, whereas the game's dropped item waits a short time before
        // it can be picked up.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }
}
