// Stand-in for the game's MinecraftServer: a world folder, three levels, players, commands and the tick loop.
package net.minecraft.server;

import host.Loader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    /** What was said to the console. */
    public final List<Component> console = new ArrayList<>();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Commands commands;

    /** Runs on the thread that makes it; the loader must have started first. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> d : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(d, new ServerLevel(this, d));
        commands = new Commands(Commands.CommandSelection.INTEGRATED, registryAccess);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public void sendSystemMessage(Component message) {
        console.add(message);
    }

    /** On the server thread the task runs at once, otherwise at the next tick. */
    public <V> CompletableFuture<V> submit(Supplier<V> task) {
        if (Thread.currentThread() == serverThread) return CompletableFuture.completedFuture(task.get());
        CompletableFuture<V> future = new CompletableFuture<>();
        tasks.add(() -> {
            try {
                future.complete(task.get());
            } catch (RuntimeException e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }

    /** One tick: queued tasks, the levels, respawns 20 ticks after a death, then the loader's end-of-tick event. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels.values()) level.tick();
        // Dead players respawn on their own here after 20 ticks; in the game the respawn waits for
        // the client to ask for it.
        for (ServerPlayer p : List.copyOf(playerList.getPlayers()))
            if (p.isDeadOrDying() && p.deathTime >= 20) playerList.respawn(p);
        Loader.current.serverTicked(this);
    }

    public void stopServer() {
        // Only the loader's stop event runs here; the game's stopServer also saves the levels and
        // removes the players.
        Loader.current.serverStopped(this);
    }
}
