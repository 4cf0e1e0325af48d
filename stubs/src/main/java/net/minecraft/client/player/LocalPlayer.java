// Stand-in for the game's LocalPlayer: the client's copy of the integrated server's player, whose commands go to that server.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public final ServerPlayer mirror;
    public final Connection connection = new Connection();

    public LocalPlayer(Level level, ServerPlayer mirror) {
        super(level, mirror.getName().getString());
        this.mirror = mirror;
        setUUID(mirror.getUUID());
    }

    /** The client's connection: a command runs at once on the integrated server, as the mirrored player. */
    public class Connection {
        public void sendCommand(String command) {
            mirror.level().getServer().getCommands().performPrefixedCommand(mirror.createCommandSourceStack(), command);
        }
    }
}
