// Stand-in for the game's Minecraft client: a GUI, a client level and a player mirroring the integrated server's; no renderer.
package net.minecraft.client;

import host.Loader;

import java.io.File;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer(new RenderTarget(854, 480));
    public final Level level = new Level(Level.OVERWORLD) {
        @Override
        public boolean isClientSide() {
            return true;
        }
    };
    public LocalPlayer player;
    private final MinecraftServer server;
    private boolean running = true;

    public record GameRenderer(RenderTarget mainRenderTarget) {}

    public record RenderTarget(int width, int height) {}

    public Minecraft(File gameDirectory, MinecraftServer integratedServer) {
        this.gameDirectory = gameDirectory;
        this.server = integratedServer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** One client tick: the player follows the server's (a new one after a respawn), then the loader's end-of-tick event. */
    public void tick() {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        ServerPlayer p = players.isEmpty() ? null : players.get(0);
        if (p == null) player = null;
        else {
            if (player == null || player.mirror != p) player = new LocalPlayer(level, p);
            player.setPos(p.getX(), p.getY(), p.getZ());
        }
        Loader.current.clientTicked(this);
    }
}
