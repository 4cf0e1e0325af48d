// Stand-in for the game's DataComponents: the item components the mod uses, and their codec as a map by name.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.LodestoneTracker;

public final class DataComponents {
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER =
            new DataComponentType<>("minecraft:lodestone_tracker", LodestoneTracker.CODEC);
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("minecraft:item_name", Component.CODEC);
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("minecraft:lore", ItemLore.CODEC);
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data", CustomData.CODEC);
    public static final DataComponentType<Rarity> RARITY = new DataComponentType<>("minecraft:rarity", Rarity.CODEC);
    private static final List<DataComponentType<?>> ALL = List.of(LODESTONE_TRACKER, ITEM_NAME, LORE, CUSTOM_DATA, RARITY);

    /** A stack's components, written as a map from each component's name to its value. */
    public static final Codec<Map<DataComponentType<?>, Object>> MAP_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Object> map, DynamicOps<T> ops, T prefix) {
            Map<T, T> out = new LinkedHashMap<>();
            for (var e : map.entrySet()) {
                DataResult<T> value = encodeOne(e.getKey(), e.getValue(), ops);
                if (value.isError()) return value;
                out.put(ops.createString(e.getKey().name()), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Object>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();
                for (Pair<T, T> e : entries.toList()) {
                    String name = ops.getStringValue(e.getFirst()).result().orElse("");
                    // Only the five types in ALL are known, so any other component name fails to
                    // decode, unlike the game's registry.
                    DataComponentType<?> type = ALL.stream().filter(t -> t.name().equals(name)).findFirst().orElse(null);
                    if (type == null) return DataResult.error(() -> "Unknown component " + name);
                    DataResult<?> value = type.codec().parse(ops, e.getSecond());
                    if (value.isError()) return DataResult.error(() -> name + ": " + value.error().orElse(""));
                    map.put(type, value.getOrThrow());
                }
                return DataResult.success(Pair.of(map, input));
            });
        }
    };

    @SuppressWarnings("unchecked")
    private static <T, V> DataResult<T> encodeOne(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codec().encodeStart(ops, (V) value);
    }

    private DataComponents() {}
}
