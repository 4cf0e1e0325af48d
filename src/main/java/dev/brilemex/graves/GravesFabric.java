/*
 * Fabric entry point that hands the config directory, the tick and stop hooks and command
 * registration to GrudgeGraves.
 */
package dev.brilemex.graves;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;

/** Fabric entry point: wires the three platform seams to the shared brain. */
public final class GravesFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // The config is loaded first, before any tick or command can read it.
        GrudgeGraves.init(FabricLoader.getInstance().getConfigDir());
        ServerTickEvents.END_SERVER_TICK.register(GrudgeGraves::serverTick);
        // When a server stops, the cached graves are dropped so that the next server loads its
        // own.
        ServerLifecycleEvents.SERVER_STOPPED.register(GrudgeGraves::serverStopped);
        // Registries and environment are ignored, so the same tree is registered in every
        // environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, env) -> GrudgeGraves.registerCommands(dispatcher));
    }
}
