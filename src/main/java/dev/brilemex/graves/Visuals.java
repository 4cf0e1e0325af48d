package dev.brilemex.graves;

import com.mojang.math.Transformation;

import dev.brilemex.graves.mixin.BlockDisplayAccess;
import dev.brilemex.graves.mixin.DisplayAccess;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * What a grave looks like: one invisible marker and a small cairn made of
 * display blocks, so it needs no resource pack.
 * Every piece carries a tag derived from the marker's UUID, so the pieces
 * of one grave can be found with an exact query.
 */
final class Visuals {
    private Visuals() {}

    /** Placed on a death: the marker and the stone around it. */
    static Interaction build(ServerLevel level, Vec3 pos, boolean beacon) {
        // If the marker cannot be created, nothing is spawned and the caller gets null.
        Interaction marker = EntityTypes.INTERACTION.create(level, EntitySpawnReason.TRIGGERED);
        if (marker == null) return null;
        marker.snapTo(pos.x, pos.y, pos.z, 0, 0);
        marker.addTag(Graves.TAG_ANCHOR);
        // The marker is spawned first because its UUID names the tag every piece carries.
        level.addFreshEntity(marker);

        // remove() builds the same string from the grave id, so the format must stay identical in
        // both places.
        String mine = Graves.TAG_PIECE_OF + marker.getUUID();
        // The turn is 0 to 89 degrees, taken from the UUID, so a grave always gets the same turn.
        // floorMod keeps it non-negative: bits of -7 give 83.
        float spin = Math.floorMod(marker.getUUID().getLeastSignificantBits(), 90);

        BlockState stone = Blocks.COBBLESTONE.defaultBlockState();
        BlockState smooth = Blocks.STONE.defaultBlockState();
        BlockState tinted = Blocks.STAINED_GLASS.lightGray().defaultBlockState();
        BlockState clear = Blocks.GLASS.defaultBlockState();
        BlockState gem = Blocks.STAINED_GLASS.white().defaultBlockState();

        // Each layer starts a little below the top of the one under it (0.33 vs 0.35, 0.62 vs
        // 0.63), so no gap shows.
        piece(level, stone, box(-0.45f, 0, -0.40f, 0.90f, 0.35f, 0.80f, spin, 0), pos, mine);
        piece(level, smooth, box(-0.30f, 0.33f, -0.28f, 0.60f, 0.30f, 0.55f, spin + 35, 0), pos, mine);
        piece(level, stone, box(-0.19f, 0.62f, -0.18f, 0.38f, 0.24f, 0.36f, spin + 60, 0), pos, mine);
        // Two glass slabs leaning against the stones.
        piece(level, tinted, box(0.12f, 0.28f, 0.10f, 0.34f, 0.50f, 0.06f, spin + 30, 20), pos, mine);
        piece(level, clear, box(-0.42f, 0.25f, 0.02f, 0.30f, 0.45f, 0.05f, spin - 40, -15), pos, mine);
        // The jewel, fully lit.
        var gemEntity = piece(level, gem, box(-0.12f, 0.86f, -0.12f, 0.24f, 0.24f, 0.24f, 45, 0), pos, mine);
        if (gemEntity != null) {
            ((DisplayAccess) gemEntity).brilemexGraves$setBrightnessOverride(LIT);
            // A pale glowing outline makes it catch the eye.
            ((DisplayAccess) gemEntity).brilemexGraves$setGlowColorOverride(OUTLINE);
            ((DisplayAccess) gemEntity).brilemexGraves$setViewRange(4f);
            gemEntity.setGlowingTag(true);
        }
        if (beacon) {
            // The beam is 10 tall from 1.10, so it reaches 11.10 above the grave.
            var line = piece(level, gem, box(-0.035f, 1.10f, -0.035f, 0.07f, 10f, 0.07f, 45, 0), pos, mine);
            if (line != null) {
                ((DisplayAccess) line).brilemexGraves$setBrightnessOverride(LIT);
                ((DisplayAccess) line).brilemexGraves$setViewRange(6f);
            }
        }
        level.playSound(null, pos.x, pos.y, pos.z, SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.PLAYERS, 1f, 0.7f);
        return marker;
    }

    /**
     * The maximum block and sky light, so the piece looks the same by day and night.
     */
    static final Brightness LIT = new Brightness(15, 15);
    static final int OUTLINE = 0xE8F4FF;

    /** The grave {@code id} and everything it put on the ground. */
    static boolean remove(ServerLevel level, UUID id, Vec3 near) {
        String mine = Graves.TAG_PIECE_OF + id;
        // Every piece stands exactly at the grave position, so `near` must be within 3 blocks of
        // it horizontally.
        var box = new AABB(near.x - 3, near.y - 3, near.z - 3, near.x + 3, near.y + 14, near.z + 3);
        for (var display : level.getEntitiesOfClass(Display.BlockDisplay.class, box,
                e -> e.entityTags().contains(mine))) {
            // Pieces are removed even when the marker is no longer found.
            display.discard();
        }
        // Only loaded entities are found. An unloaded or already removed marker gives false.
        var marker = level.getEntity(id);
        if (marker instanceof Interaction) {
            marker.discard();
            return true;
        }
        return false;
    }

    private static Display.BlockDisplay piece(ServerLevel level, BlockState state, Matrix4f matrix, Vec3 pos, String mine) {
        Display.BlockDisplay display = EntityTypes.BLOCK_DISPLAY.create(level, EntitySpawnReason.TRIGGERED);
        if (display == null) return null;
        ((BlockDisplayAccess) display).brilemexGraves$setBlockState(state);
        ((DisplayAccess) display).brilemexGraves$setTransformation(new Transformation(matrix));
        // Small pieces: a short draw distance is enough.
        ((DisplayAccess) display).brilemexGraves$setViewRange(1f);
        display.snapTo(pos.x, pos.y, pos.z, 0, 0);
        display.addTag(Graves.TAG_PIECE);
        display.addTag(mine);
        level.addFreshEntity(display);
        return display;
    }

    /**
     * A box of size {@code w × h × d} with its lower corner at {@code (x, y, z)},
     * turned about its own centre by {@code yaw} around Y and by {@code roll} around Z.
     */
    static Matrix4f box(float x, float y, float z, float w, float h, float d, float yaw, float roll) {
        // Applied right to left: the unit cube is scaled, centred on the origin, rolled, turned,
        // then moved to its centre. For example, box(0,0,0,1,1,1,0,0) is the plain unit cube.
        return new Matrix4f()
                .translate(x + w / 2f, y + h / 2f, z + d / 2f)
                .rotateY((float) Math.toRadians(yaw))
                .rotateZ((float) Math.toRadians(roll))
                .translate(-w / 2f, -h / 2f, -d / 2f)
                .scale(w, h, d);
    }
}
