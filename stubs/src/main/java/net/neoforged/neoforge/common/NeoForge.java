// Stand-in for NeoForge's NeoForge: the game event bus, a real one, made anew by the host each time the loader starts.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
