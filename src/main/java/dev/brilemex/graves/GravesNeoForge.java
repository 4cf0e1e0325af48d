package dev.brilemex.graves;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Common entrypoint: loads the config and wires server ticks, shutdown and command
// registration on the game event bus to GrudgeGraves.
@Mod("brilemex_graves")
public final class GravesNeoForge {
    public GravesNeoForge(IEventBus bus) {
        // Config loads before any listener is registered, so every handler below runs after it.
        GrudgeGraves.init(FMLPaths.CONFIGDIR.get());
        // Tick, stop and command events fire on the game bus, not on the mod bus passed in as bus.
        var events = NeoForge.EVENT_BUS;
        events.addListener((ServerTickEvent.Post e) -> GrudgeGraves.serverTick(e.getServer()));
        events.addListener((ServerStoppedEvent e) -> GrudgeGraves.serverStopped(e.getServer()));
        events.addListener((RegisterCommandsEvent e) -> GrudgeGraves.registerCommands(e.getDispatcher()));
    }
}
