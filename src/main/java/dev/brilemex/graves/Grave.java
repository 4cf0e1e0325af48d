/*
 * Holds one death's items and XP at a position in a dimension, with the owner, an optional
 * guarding entity id and two status flags. CODEC maps each field to a named save entry. Optional
 * entries fall back to defaults when absent: empty owner name and type, 0 XP and creation time, no
 * guard and false flags. The constructor turns the Optional guard into a nullable field, which
 * guarded() tests. The position helpers derive block and global positions from the stored doubles.
 */
package dev.brilemex.graves;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A grave: the dead player's items and XP, kept at the spot of death until claimed. */
public final class Grave {
    final UUID id;
    final UUID owner;
    final String ownerName;
    final ResourceKey<Level> dimension;
    final double x, y, z;
    List<ItemStack> items;
    int xp;
    UUID grudge;        // the Grudge standing guard, or null when unguarded
    String grudgeType;  // entity type of the Grudge
    final long created; // when the grave was made
    boolean compassPending; // the grave compass is still to be given to the owner
    boolean collected;  // grave opened

    Grave(UUID id, UUID owner, String ownerName, ResourceKey<Level> dimension, double x, double y, double z,
          List<ItemStack> items, int xp, Optional<UUID> grudge, String grudgeType, long created,
          boolean compassPending, boolean collected) {
        this.id = id; this.owner = owner; this.ownerName = ownerName; this.dimension = dimension;
        this.x = x; this.y = y; this.z = z;
        // Copied into a new ArrayList, so the grave owns a list it can change apart from the one
        // it was given.
        this.items = new ArrayList<>(items); this.xp = xp;
        // An absent guard becomes null, and the codec getter wraps it back with
        // Optional.ofNullable, so an unguarded grave is saved with no "grudge" entry.
        this.grudge = grudge.orElse(null); this.grudgeType = grudgeType; this.created = created;
        this.compassPending = compassPending; this.collected = collected;
    }

    static final Codec<Grave> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(g -> g.id),
            UUIDUtil.STRING_CODEC.fieldOf("owner").forGetter(g -> g.owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(g -> g.ownerName),
            Level.RESOURCE_KEY_CODEC.fieldOf("dimension").forGetter(g -> g.dimension),
            Codec.DOUBLE.fieldOf("x").forGetter(g -> g.x),
            Codec.DOUBLE.fieldOf("y").forGetter(g -> g.y),
            Codec.DOUBLE.fieldOf("z").forGetter(g -> g.z),
            ItemStack.OPTIONAL_CODEC.listOf().fieldOf("items").forGetter(g -> g.items),
            Codec.INT.optionalFieldOf("xp", 0).forGetter(g -> g.xp),
            UUIDUtil.STRING_CODEC.optionalFieldOf("grudge").forGetter(g -> Optional.ofNullable(g.grudge)),
            Codec.STRING.optionalFieldOf("grudge_type", "").forGetter(g -> g.grudgeType),
            Codec.LONG.optionalFieldOf("created", 0L).forGetter(g -> g.created),
            Codec.BOOL.optionalFieldOf("compass_pending", false).forGetter(g -> g.compassPending),
            Codec.BOOL.optionalFieldOf("collected", false).forGetter(g -> g.collected)
    ).apply(i, Grave::new));

    Vec3 pos() {
        return new Vec3(x, y, z);
    }

    BlockPos blockPos() {
        // containing floors each coordinate, so x = -0.4 lands in block -1, not 0.
        return BlockPos.containing(x, y, z);
    }

    GlobalPos globalPos() {
        return GlobalPos.of(dimension, blockPos());
    }

    /**
     * Counts only non-empty stacks, which OPTIONAL_CODEC allows in the list: a list of one sword
     * and one empty stack gives 1.
     */
    int stacks() {
        int n = 0;
        for (ItemStack s : items) {
            if (!s.isEmpty()) n++;
        }
        return n;
    }

    /**
     * Looks only at the stored id, not at whether that entity still exists.
     */
    boolean guarded() {
        return grudge != null;
    }
}
