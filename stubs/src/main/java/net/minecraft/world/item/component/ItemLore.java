// Stand-in for the game's ItemLore component: lines of text under an item's name.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {
    public static final Codec<ItemLore> CODEC = Component.CODEC.listOf().xmap(ItemLore::new, ItemLore::lines);
}
