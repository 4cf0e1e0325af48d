// Stand-in for Fabric API's CommandRegistrationCallback: fired each time the game builds a command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(ls -> (d, r, e) -> ls.forEach(l -> l.register(d, r, e)));

    void register(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registryAccess,
                  Commands.CommandSelection environment);
}
