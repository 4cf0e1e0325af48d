/*
 * Sets up a test world: an optional config file is written, the mod is started through the Fabric
 * or NeoForge entry point, and only then is a server made on the folder's world directory with a
 * stone floor laid around the spawn. Tests join players, spawn and kill mobs, tick the server, run
 * commands and read back graves, entities near a point and what a player was told. restart keeps
 * the same folder but makes a new server without starting the mod again.
 */
package dev.brilemex.graves;

import host.FabricStart;
import host.NeoForgeStart;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/** A world on the stand-in host with the mod started through a loader, as the game starts it. */
final class TestWorld implements AutoCloseable {
    final Path dir;
    final MinecraftServer server;
    final ServerLevel level;

    private TestWorld(Path dir) {
        this.dir = dir;
        // The world lives in dir/world, so restart, which passes the same dir, reopens the same
        // saved world.
        server = new MinecraftServer(dir.resolve("world"));
        level = server.overworld();
        // a stone floor under the spawn at 0 64 0
        for (int x = -20; x <= 20; x++)
            for (int z = -20; z <= 20; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
    }

    /** Starts the mod through Fabric with this config text (none: the defaults are written). */
    static TestWorld fabric(Path dir, String... config) throws IOException {
        writeConfig(dir, config);
        FabricStart.start(dir.resolve("config"), false);
        return new TestWorld(dir);
    }

    static TestWorld neoForge(Path dir, String... config) throws IOException {
        writeConfig(dir, config);
        NeoForgeStart.start(dir.resolve("config"), false);
        return new TestWorld(dir);
    }

    private static void writeConfig(Path dir, String... lines) throws IOException {
        // With no lines nothing is written, so a config file already in dir is left as it is.
        if (lines.length == 0) return;
        Files.createDirectories(dir.resolve("config"));
        // Lines are joined with newlines and no trailing one: fabric(dir, "a=1", "b=2") writes
        // "a=1\nb=2".
        Files.writeString(dir.resolve("config").resolve("grudge-graves.properties"), String.join("\n", lines));
    }

    /** A new server on the same world folder, as after a restart. */
    TestWorld restart() {
        // The old server is stopped first; callers must switch to the returned world, whose new
        // server shares the folder.
        server.stopServer();
        return new TestWorld(dir);
    }

    /** An operator. */
    ServerPlayer join(String name) {
        return join(name, true);
    }

    ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        // The op is granted before the player is placed, so the player already holds it on
        // joining.
        if (op) server.getPlayerList().op(player.getUUID());
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The player's current object: a respawn makes a new one. */
    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(level, null);
        mob.setPos(x, y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    static void kill(LivingEntity victim, Entity by) {
        // The level comes from the victim, so no TestWorld instance is needed; the damage source
        // names the killer.
        victim.hurtServer((ServerLevel) victim.level(), new DamageSource(by), 1000);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    List<Grave> graves() {
        return GraveStore.all(server);
    }

    <T extends Entity> List<T> around(Class<T> type, double x, double y, double z) {
        // The box reaches 5 blocks down and sideways but 15 up: a point at 0 64 0 covers x and z
        // from -5 to 5 and y from 59 to 79.
        return level.getEntitiesOfClass(type, new AABB(x - 5, y - 5, z - 5, x + 5, y + 15, z + 5), e -> true);
    }

    /** Everything the player was told, chat then action bar. */
    static String told(ServerPlayer player) {
        // A player who was told nothing gives an empty string.
        List<String> all = new ArrayList<>();
        player.chat.forEach(c -> all.add(c.getString()));
        player.actionBar.forEach(c -> all.add(c.getString()));
        return String.join("\n", all);
    }

    void run(ServerPlayer player, String command) {
        // The command runs with this player as its source.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Override
    public void close() {
        server.stopServer();
    }
}
