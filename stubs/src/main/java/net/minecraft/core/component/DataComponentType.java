// Stand-in for the game's DataComponentType: a named kind of data on an item stack, with its codec.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public record DataComponentType<T>(String name, Codec<T> codec) {}
