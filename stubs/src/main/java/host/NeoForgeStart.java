// Host glue: FML's part: constructs the @Mod classes of every neoforge.mods.toml and posts NeoForge's events.
package host;

import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.*;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.*;

public final class NeoForgeStart extends Loader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\".*");

    /** A fresh game bus; then, for each mods.toml, the @Mod classes of its modIds in the same class-path root,
     *  read with ASM (no other class loads), those with dist = CLIENT only on a client. */
    @SuppressWarnings("unchecked")
    public static void start(Path configDir, boolean client) {
        // The bus logs through Log4j, which has no binding here: its simple logger, without a warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Replaced on every start, whereas NeoForge keeps one EVENT_BUS for the whole run.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        FMLPaths.CONFIGDIR.set(configDir);
        current = new NeoForgeStart();
        String side = client ? "CLIENT" : "DEDICATED_SERVER";
        try {
            for (URL u : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
                URI uri = u.toURI();
                if (uri.getScheme().equals("jar"))
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException open) {}
                Path toml = Path.of(uri);
                Map<String, IEventBus> modBuses = new HashMap<>();
                String table = "";
                for (String line : Files.readAllLines(toml)) {
                    Matcher m = MOD_ID.matcher(line = line.strip());
                    if (line.startsWith("[")) table = line.replace(" ", "");
                    else if (table.equals("[[mods]]") && m.matches()) modBuses.put(m.group(1), BusBuilder.builder().build());
                }
                List<Path> classes;
                try (Stream<Path> files = Files.walk(toml.getParent().getParent())) {
                    classes = files.filter(f -> f.toString().endsWith(".class")).sorted().toList();
                }
                for (Path file : classes) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                    for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        if (!a.desc.equals("Lnet/neoforged/fml/common/Mod;")) continue;
                        Map<String, Object> values = new HashMap<>(); // dist: each enum value as {descriptor, name}
                        for (int i = 0; i < a.values.size(); i += 2) values.put((String) a.values.get(i), a.values.get(i + 1));
                        IEventBus modBus = modBuses.get(values.get("value"));
                        List<String[]> dist = (List<String[]>) values.get("dist");
                        if (modBus == null || dist != null && dist.stream().noneMatch(d -> d[1].equals(side))) continue;
                        Constructor<?> c = Class.forName(node.name.replace('/', '.')).getConstructors()[0];
                        // Only the first public constructor is used, and every parameter other
                        // than IEventBus gets null, where FML would also supply a ModContainer or
                        // Dist.
                        c.newInstance(Arrays.stream(c.getParameterTypes()).map(t -> t == IEventBus.class ? modBus : null).toArray());
                    }
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("NeoForge could not start the mods", e);
        }
    }

    @Override
    public void commandsBuilt(CommandDispatcher<CommandSourceStack> dispatcher, RegistryAccess registries,
                              Commands.CommandSelection environment) {
        // Only the dispatcher is passed; the registries and command selection are dropped, unlike
        // NeoForge, whose event also carries the selection and a build context.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public void serverTicked(MinecraftServer server) {
        // Only the Post event fires; ServerTickEvent.Pre never does.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void clientTicked(Minecraft client) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
