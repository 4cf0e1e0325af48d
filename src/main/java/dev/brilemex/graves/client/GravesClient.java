/*
 * On client start, installs DemoRecorder and calls its tick at the end of every client tick, but
 * only when DemoRecorder reports it is enabled.
 */
package dev.brilemex.graves.client;

import dev.brilemex.graves.DemoRecorder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public final class GravesClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        if (!DemoRecorder.enabled()) return;
        DemoRecorder.install();
        ClientTickEvents.END_CLIENT_TICK.register(DemoRecorder::tick);
    }
}
