// Stand-in for the game's text Component: literal or translatable text (rendered from its fallback) with a colour.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;

public final class Component implements Message {
    /** Written as the rendered text, its translation key (or "") and its colour. */
    public static final Codec<Component> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("text").forGetter(Component::getString),
            Codec.STRING.optionalFieldOf("translate", "").forGetter(c -> c.key == null ? "" : c.key),
            Codec.STRING.optionalFieldOf("color").forGetter(c -> Optional.ofNullable(c.style.color()).map(Enum::name))
    ).apply(i, (text, key, color) -> new Component(key.isEmpty() ? null : key, text, new Object[0],
            new Style(color.map(ChatFormatting::valueOf).orElse(null)))));

    private final String key;
    private final String text;
    private final Object[] args;
    private Style style;

    private Component(String key, String text, Object[] args, Style style) {
        this.key = key;
        this.text = text;
        this.args = args;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(null, text, new Object[0], Style.EMPTY);
    }

    /**
     * The key is never looked up, so the fallback is always shown; the game shows the language
     * entry when one exists.
     */
    public static Component translatableWithFallback(String key, String fallback, Object... args) {
        return new Component(key, fallback, args, Style.EMPTY);
    }

    public Component withStyle(ChatFormatting color) {
        style = new Style(color);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        if (args.length == 0) return text;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // String.format accepts any Java specifier and throws on a bad one; the game handles only
        // %s and %n$s.
        return String.format(Locale.ROOT, text, shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
