// Stand-in for the game's text Style: only the colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color) {
    public static final Style EMPTY = new Style(null);

    public ChatFormatting getColor() {
        return color;
    }
}
