// Stand-in for the game's Rarity of an item.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC;

    public static final Codec<Rarity> CODEC = Codec.STRING.xmap(Rarity::valueOf, Rarity::name);
}
