package dev.brilemex.graves;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

// Client-only entrypoint: when the demo recorder is enabled, installs it and drives it
// from client ticks.
@Mod(value = "brilemex_graves", dist = Dist.CLIENT)
public final class GravesNeoForgeClient {
    public GravesNeoForgeClient() {
        // When disabled, nothing is installed and no tick listener is added.
        if (!DemoRecorder.enabled()) return;
        DemoRecorder.install();
        // Registered after install, so ticking begins only once the recorder is installed; Post
        // fires after each client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> DemoRecorder.tick(Minecraft.getInstance()));
    }
}
