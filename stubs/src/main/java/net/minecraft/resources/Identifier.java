// Stand-in for the game's Identifier: a namespaced id such as minecraft:zombie.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public record Identifier(String namespace, String path) {
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(Identifier::read, Identifier::toString);

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** "zombie" is minecraft:zombie. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        // Any characters are accepted here, unlike the game, which rejects an id holding
        // characters outside its allowed set.
        return colon < 0 ? withDefaultNamespace(id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    private static DataResult<Identifier> read(String id) {
        return id.isEmpty() ? DataResult.error(() -> "Empty identifier") : DataResult.success(parse(id));
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
