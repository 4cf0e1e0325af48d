package dev.brilemex.graves;

import com.mojang.serialization.Codec;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The graves of one world, kept in {@code <world>/data/grudge_graves.dat} and
 * loaded lazily the first time a server asks for them.
 */
public final class GraveStore {
    private static final Codec<List<Grave>> LIST = Grave.CODEC.listOf();

    /**
     * The cache is matched to a server by identity. One static list means only one server's graves
     * are held at a time.
     */
    private static MinecraftServer loadedFor;
    private static final List<Grave> graves = new ArrayList<>();

    private GraveStore() {}

    /** The graves of this save. */
    static List<Grave> all(MinecraftServer server) {
        load(server);
        // This is the live list, not a copy. Changes made through add() and remove() are written
        // to disk. Direct changes to the list are not.
        return graves;
    }

    static Grave byId(MinecraftServer server, UUID id) {
        for (Grave g : all(server)) if (g.id.equals(id)) return g;
        return null;
    }

    /** Graves of this owner that have not been collected, oldest first. */
    static List<Grave> of(MinecraftServer server, UUID owner) {
        List<Grave> out = new ArrayList<>();
        // The result keeps the store's insertion order, which is oldest first.
        for (Grave g : all(server)) if (g.owner.equals(owner) && !g.collected) out.add(g);
        return out;
    }

    static void add(MinecraftServer server, Grave grave) {
        // Every add or remove rewrites the whole file at once.
        all(server).add(grave);
        save(server);
    }

    static void remove(MinecraftServer server, Grave grave) {
        all(server).remove(grave);
        save(server);
    }

    /** The server is stopping: drop the cached graves so the next server reloads its own. */
    static void forget(MinecraftServer server) {
        // Only clear what was loaded for this server.
        if (loadedFor == server) {
            loadedFor = null;
            graves.clear();
        }
    }

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("grudge_graves.dat");
    }

    private static void load(MinecraftServer server) {
        // A different server instance, such as the next world opened in the same process, triggers
        // a fresh read.
        if (loadedFor == server) return;
        // This is set before reading, so a failed read is not retried and the store stays empty
        // for this server.
        loadedFor = server;
        graves.clear();
        Path file = file(server);
        if (!Files.exists(file)) return;
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            Tag list = root.get("graves");
            // A file without a "graves" entry yields no graves.
            if (list == null) return;
            var ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            // resultOrPartial keeps whatever graves did parse and logs the rest.
            LIST.parse(ops, list)
                    .resultOrPartial(error -> GrudgeGraves.LOG.error("[grudge-graves] reading graves: {}", error))
                    .ifPresent(graves::addAll);
            GrudgeGraves.LOG.info("[grudge-graves] {} grave(s) in this world", graves.size());
        } catch (IOException | RuntimeException e) {
            // An unreadable store is logged, not thrown: the world keeps loading. It is moved aside
            // first, so the next save does not overwrite the graves it may still hold.
            try {
                Files.move(file, file.resolveSibling("grudge_graves.dat.unreadable"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException moveFailed) {
                e.addSuppressed(moveFailed);
            }
            GrudgeGraves.LOG.error("[grudge-graves] could not read {}", file, e);
        }
    }

    static void save(MinecraftServer server) {
        Path file = file(server);
        try {
            var ops = server.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            // getOrThrow turns an encode error into an exception. That is caught below, and the
            // existing file is left as it was.
            Tag list = LIST.encodeStart(ops, graves).getOrThrow();
            CompoundTag root = new CompoundTag();
            root.put("graves", list);
            // load() does not read the format number back.
            root.putInt("format", 1);
            Files.createDirectories(file.getParent());
            // Write beside it, then move: an interrupted write must leave either
            // the old file or the new one, not a stump of both.
            Path tmp = file.resolveSibling("grudge_graves.dat.tmp");
            NbtIo.writeCompressed(root, tmp);
            // On a file system without atomic moves this throws, and the catch below logs it,
            // leaving the .tmp file behind.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException | RuntimeException e) {
            GrudgeGraves.LOG.error("[grudge-graves] could not write {}", file, e);
        }
    }
}
