// Stand-in for the game's CustomData component: a compound tag of a mod's own data on an item.
package net.minecraft.world.item.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

public final class CustomData {
    public static final Codec<CustomData> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(CustomData data, DynamicOps<T> ops, T prefix) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, data.tag));
        }

        @Override
        public <T> DataResult<Pair<CustomData, T>> decode(DynamicOps<T> ops, T input) {
            Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
            // Only a compound decodes here; the game's codec also accepts the compound written as
            // tag text in a string.
            return tag instanceof CompoundTag c
                    ? DataResult.success(Pair.of(new CustomData(c), input))
                    : DataResult.error(() -> "Not a compound tag: " + tag);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomData d && d.tag.equals(tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }
}
