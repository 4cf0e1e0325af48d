// Stand-in for the game's ServerLevel: entities, loaded chunks, a heightmap from the blocks and a respawn point.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    public static final BlockPos END_SPAWN_POINT = new BlockPos(100, 50, 0);

    public record RespawnData(BlockPos pos) {}

    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Set<Long> unloadedChunks = new HashSet<>();
    private RespawnData respawn = new RespawnData(new BlockPos(0, 64, 0));

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public RespawnData getRespawnData() {
        return respawn;
    }

    public void setRespawnData(RespawnData respawn) {
        this.respawn = respawn;
    }

    /**
     * The heightmap type is ignored, so every type gives the same height, unlike the game, where
     * each type counts different blocks.
     */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), columnTop(pos.getX(), pos.getZ()), pos.getZ());
    }

    private static long chunk(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) ^ ((pos.getZ() >> 4) & 0xffffffffL);
    }

    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.contains(chunk(pos));
    }

    /** The host loads and unloads chunks; entities in an unloaded chunk are not found and do not tick. */
    public void setChunkLoaded(BlockPos pos, boolean loaded) {
        if (loaded) unloadedChunks.remove(chunk(pos));
        else unloadedChunks.add(chunk(pos));
    }

    /**
     * A second entity with the same UUID replaces the first and true still comes back; the game
     * refuses it and returns false.
     */
    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getUUID(), entity);
        return true;
    }

    private List<Entity> loaded() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.isRemoved() && isLoaded(e.blockPosition())) out.add(e);
        return out;
    }

    public Entity getEntity(UUID id) {
        Entity e = entities.get(id);
        return e != null && loaded().contains(e) ? e : null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && filter.test(e));
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : loaded())
            if (type.isInstance(e) && box.contains(e.position()) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    /**
     * creativePlayers is ignored here; in the game true leaves out creative players, and a
     * negative distance means no limit, while here it is squared like any other.
     */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        Player nearest = null;
        for (ServerPlayer p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (p.isSpectator() || !p.isAlive() || d > distance * distance) continue;
            if (nearest == null || d < nearest.distanceToSqr(x, y, z)) nearest = p;
        }
        return nearest;
    }

    public void tick() {
        for (Entity e : loaded()) e.tick();
        entities.values().removeIf(Entity::isRemoved);
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Nothing is sent and 0 comes back, whereas the game sends the particles to nearby players
        // and returns how many got them.
        return 0;
    }

    /**
     * The empty body plays nothing; the game sends the sound to nearby players.
     */
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {}
}
