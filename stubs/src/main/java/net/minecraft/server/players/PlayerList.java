// Stand-in for the game's PlayerList: who is online, who is an operator, and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public boolean isOp(UUID id) {
        return ops.contains(id);
    }

    public void op(UUID id) {
        ops.add(id);
    }

    /** Joins at the level's respawn point. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        place(player);
    }

    private static void place(ServerPlayer player) {
        BlockPos spawn = player.level().getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.level().addFreshEntity(player);
    }

    /** The player leaves the game. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    /** A new player object with the same name and UUID at the overworld's spawn; keep_inventory keeps the inventory and XP. */
    public ServerPlayer respawn(ServerPlayer dead) {
        // Always the overworld spawn here; the game first tries the player's own respawn point,
        // such as a bed.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, dead.getName().getString());
        if (server.getGameRules().getBoolean(GameRules.KEEP_INVENTORY)) {
            for (int i = 0; i < dead.getInventory().getContainerSize(); i++)
                fresh.getInventory().setItem(i, dead.getInventory().getItem(i));
            fresh.experienceLevel = dead.experienceLevel;
            fresh.experienceProgress = dead.experienceProgress;
            fresh.totalExperience = dead.totalExperience;
        }
        fresh.setGameMode(dead.gameMode());
        dead.discard();
        players.set(players.indexOf(dead), fresh);
        place(fresh);
        return fresh;
    }
}
