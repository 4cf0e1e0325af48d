package dev.brilemex.graves;

import com.mojang.brigadier.CommandDispatcher;

import dev.brilemex.graves.core.GraveConfig;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grudge Graves: the platform-neutral core. A platform entry point does nothing
 * but call these bodies.
 */
public final class GrudgeGraves {
    public static final String MOD_ID = "brilemex_graves";
    public static final Logger LOG = LoggerFactory.getLogger("grudge-graves");

    private static Path configDir;
    /**
     * Defaults apply until init() runs, so config() never returns null.
     */
    private static GraveConfig config = new GraveConfig();

    private GrudgeGraves() {}

    public static void init(Path configDir) {
        GrudgeGraves.configDir = configDir;
        // If the config dir is known, this replaces the defaults with what is on disk.
        config = GraveConfig.load(configDir);
        LOG.info("[grudge-graves] graves {}, grudge {}, keep {}% XP",
                config.graves ? "on" : "off", config.grudge ? "on" : "off", config.keepXpPercent);
    }

    public static GraveConfig config() {
        return config;
    }

    /**
     * Does nothing before init(), because there is no directory to read from yet.
     */
    public static void reload() {
        if (configDir != null) config = GraveConfig.load(configDir);
    }

    /**
     * Every identifier is in the brilemex_graves namespace, e.g. id("x") is brilemex_graves:x.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // == shared lifecycle ==

    public static void serverTick(MinecraftServer server) {
        Graves.tick(server);
    }

    public static void serverStopped(MinecraftServer server) {
        // The graves live in a file; the in-memory copy is dropped so the next
        // session reloads them instead of trusting memory.
        GraveStore.forget(server);
        Graves.forget();
    }

    // == commands ==

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        GraveCommands.register(dispatcher);
    }
}
