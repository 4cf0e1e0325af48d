// Stand-in for Minecraft's CompoundTag: named tags in insertion order.
package net.minecraft.nbt;

import java.util.*;
import java.util.stream.Collectors;

public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, Objects.requireNonNull(value)); }
    public Tag get(String key) { return tags.get(key); }
    public Set<String> keySet() { return tags.keySet(); }
    public void putString(String key, String value) { put(key, new StringTag(value)); }
    public void putInt(String key, int value) { put(key, new IntTag(value)); }

    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public byte getId() { return 10; }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v.copy()));
        return copy;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    public int hashCode() { return tags.hashCode(); }

    /**
     * This is not SNBT as in the game: keys are never quoted, and values print by their own
     * toString, such as StringTag[value=...].
     */
    public String toString() {
        return tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}"));
    }
}
