// Host glue: the example: the mod through one loader; a zombie kills an operator, then stdin runs as that player's commands.
package host;

import java.io.*;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Blocks;
import org.spongepowered.asm.mixin.MixinEnvironment;

/** Args {@code fabric|neoforge <worldDir>}; the config folder is {@code config} beside the world folder. With the
 *  agent's argument {@code client} it runs a client instead, until it stops or for 20000 ticks. */
public final class Example {
    private static ServerPlayer shown;
    private static int chat, actionBar;

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args[1]).toAbsolutePath(), game = world.getParent();
        boolean client = MixinEnvironment.getDefaultEnvironment().getSide() == MixinEnvironment.Side.CLIENT;
        if (args[0].equals("fabric")) FabricStart.start(game.resolve("config"), client);
        else NeoForgeStart.start(game.resolve("config"), client);
        MinecraftServer server = new MinecraftServer(world);
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getRespawnData().pos();
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                level.setBlockAndUpdate(new BlockPos(spawn.getX() + x, spawn.getY() - 1, spawn.getZ() + z), Blocks.STONE.defaultBlockState());
        ServerPlayer player = new ServerPlayer(server, level, "Steve");
        server.getPlayerList().op(player.getUUID());
        server.getPlayerList().placeNewPlayer(player);
        Item[] kit = {Items.DIAMOND_SWORD, Items.DIAMOND_BOOTS, Items.DIAMOND_LEGGINGS, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_HELMET};
        for (int i = 0; i < kit.length; i++) // hotbar 0, then armour 36-39
            player.getInventory().setItem(i == 0 ? 0 : 35 + i, new ItemStack(kit[i]));
        player.getInventory().setItem(8, new ItemStack(Items.BREAD, 8));
        player.giveExperiencePoints(1395); // 30 levels
        if (client) {
            Minecraft minecraft = new Minecraft(game.toFile(), server);
            for (int t = 0; t < 20000 && minecraft.isRunning(); t++) {
                server.tickServer();
                minecraft.tick();
                print(server);
            }
        } else {
            Mob zombie = EntityTypes.ZOMBIE.create(level, EntitySpawnReason.COMMAND);
            zombie.setPos(player.getX(), player.getY(), player.getZ() + 2);
            level.addFreshEntity(zombie);
            player.hurtServer(level, new DamageSource(zombie), 1000);
            // until the respawn, then 40 ticks more: the grave compass comes on a tick % 20
            for (int more = 40; more > 0; more -= server.getPlayerList().getPlayers().get(0) == player ? 0 : 1) {
                print(server);
                server.tickServer();
            }
            print(server);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; )
                if (!line.isBlank()) {
                    System.out.println("> " + line);
                    server.getCommands().performPrefixedCommand(server.getPlayerList().getPlayers().get(0).createCommandSourceStack(), line);
                    print(server);
                }
        }
        server.stopServer();
    }

    /** Prints what the player got since the last call, chat and action bar apart. */
    private static void print(MinecraftServer server) {
        ServerPlayer p = server.getPlayerList().getPlayers().get(0);
        if (p != shown) {
            shown = p;
            chat = actionBar = 0;
        }
        for (; chat < p.chat.size(); chat++) System.out.println("[chat] " + p.chat.get(chat).getString());
        for (; actionBar < p.actionBar.size(); actionBar++) System.out.println("[action bar] " + p.actionBar.get(actionBar).getString());
    }
}
