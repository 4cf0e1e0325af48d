// Stand-in for the game's Item: an id in the item registry and how many stack.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Item {
    private static final Map<Identifier, Item> REGISTRY = new LinkedHashMap<>();
    public static final Codec<Item> CODEC = Identifier.CODEC.comapFlatMap(
            id -> REGISTRY.containsKey(id) ? DataResult.success(REGISTRY.get(id)) : DataResult.error(() -> "Unknown item " + id),
            Item::id);

    private final Identifier id;
    private final int maxStackSize;

    Item(String path, int maxStackSize) {
        this.id = Identifier.withDefaultNamespace(path);
        this.maxStackSize = maxStackSize;
        // A second item with the same path replaces the first here; the game's registry refuses a
        // duplicate key.
        REGISTRY.put(id, this);
    }

    public Identifier id() {
        return id;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
