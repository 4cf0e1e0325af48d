// Host glue: Fabric Loader's part: runs the entrypoints of every fabric.mod.json and fires Fabric API's events.
package host;

import com.google.gson.*;
import com.mojang.brigadier.CommandDispatcher;
import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;


public final class FabricStart extends Loader implements FabricLoader {
    private final Path configDir;

    private FabricStart(Path configDir) {
        this.configDir = configDir;
    }

    /** Forgets the listeners of an earlier start, then runs every mod's `main` entrypoints and, on a client, its `client` ones. */
    public static void start(Path configDir, boolean client) {
        ServerTickEvents.END_SERVER_TICK.listeners.clear();
        ServerLifecycleEvents.SERVER_STOPPED.listeners.clear();
        CommandRegistrationCallback.EVENT.listeners.clear();
        ClientTickEvents.END_CLIENT_TICK.listeners.clear();
        current = new FabricStart(configDir);
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL u : Collections.list(ClassLoader.getSystemResources("fabric.mod.json")))
                try (Reader r = new InputStreamReader(u.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new JsonParser().parse(r).getAsJsonObject());
                }
            // Only main and client entrypoints run; Fabric Loader's server entrypoints for a
            // dedicated server are never invoked here.
            for (String kind : client ? List.of("main", "client") : List.of("main"))
                for (JsonObject mod : mods) {
                    JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                    if (entrypoints == null || !entrypoints.has(kind)) continue;
                    for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                        // The adapter key is ignored, and the value must name a class with a
                        // public no-argument constructor, so the Class::member form that Fabric's
                        // default adapter accepts is not supported.
                        String name = (e.isJsonObject() ? e.getAsJsonObject().get("value") : e).getAsString();
                        Object entry = Class.forName(name).getConstructor().newInstance();
                        if (kind.equals("client")) ((ClientModInitializer) entry).onInitializeClient();
                        else ((ModInitializer) entry).onInitialize();
                    }
                }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Fabric could not start the mods", e);
        }
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public void commandsBuilt(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registries,
                              Commands.CommandSelection environment) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registries, environment);
    }

    @Override
    public void serverTicked(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void clientTicked(Minecraft client) {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }
}
