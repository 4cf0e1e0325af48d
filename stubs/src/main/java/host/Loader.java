// Host glue: the loader that started the mod, which the game stand-in hands its events to.
package host;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;

public abstract class Loader {
    /** None until a loader starts: the game then runs without mods. */
    public static Loader current = new Loader() {};

    public void commandsBuilt(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registries,
                              Commands.CommandSelection environment) {}

    public void serverTicked(MinecraftServer server) {}

    public void serverStopped(MinecraftServer server) {}

    public void clientTicked(Minecraft client) {}
}
