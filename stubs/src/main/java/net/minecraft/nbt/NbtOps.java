// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags (booleans are bytes 0/1).
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.*;
import java.util.*;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    public Tag empty() { return EndTag.INSTANCE; }
    public Tag createString(String v) { return new StringTag(v); }
    public Tag createInt(int v) { return new IntTag(v); }
    public Tag createLong(long v) { return new LongTag(v); }
    public Tag createDouble(double v) { return new DoubleTag(v); }
    public Tag createByte(byte v) { return new ByteTag(v); }
    public Tag createBoolean(boolean v) { return new ByteTag((byte) (v ? 1 : 0)); }

    private static <R> DataResult<R> not(String what, Tag t) { return DataResult.error(() -> "Not a " + what + ": " + t); }

    public DataResult<String> getStringValue(Tag t) {
        return t instanceof StringTag s ? DataResult.success(s.value()) : not("string", t);
    }

    public DataResult<Number> getNumberValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.box()) : not("number", t);
    }

    public DataResult<Boolean> getBooleanValue(Tag t) {
        return t instanceof NumericTag n ? DataResult.success(n.box().doubleValue() != 0) : not("boolean", t);
    }

    public Tag createList(Stream<Tag> items) {
        ListTag list = new ListTag();
        items.forEach(list::add);
        return list;
    }

    public DataResult<Stream<Tag>> getStream(Tag t) {
        return t instanceof ListTag l ? DataResult.success(l.stream()) : not("list", t);
    }

    /** Entries whose value is empty() are left out. */
    public Tag createMap(Map<Tag, Tag> map) {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> { if (v != EndTag.INSTANCE) c.put(getStringValue(k).getOrThrow(), v); });
        return c;
    }

    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag t) {
        return t instanceof CompoundTag c
                ? DataResult.success(c.tags.entrySet().stream().map(e -> Pair.of(createString(e.getKey()), e.getValue())))
                : not("map", t);
    }

    public DataResult<Tag> get(Tag t, String key) {
        Tag v = t instanceof CompoundTag c ? c.get(key) : null;
        return v != null ? DataResult.success(v) : DataResult.error(() -> "No key " + key + " in " + t);
    }

    public <U> U convertTo(DynamicOps<U> out, Tag t) {
        if (t instanceof StringTag s) return out.createString(s.value());
        // A byte of 0 or 1 becomes a boolean in the other ops; the game's NbtOps keeps every byte
        // a byte.
        if (t instanceof ByteTag b) return b.value() == 0 || b.value() == 1 ? out.createBoolean(b.value() == 1) : out.createByte(b.value());
        if (t instanceof IntTag i) return out.createInt(i.value());
        if (t instanceof LongTag l) return out.createLong(l.value());
        if (t instanceof DoubleTag d) return out.createDouble(d.value());
        if (t instanceof ListTag l) return out.createList(l.stream().map(e -> convertTo(out, e)));
        if (!(t instanceof CompoundTag c)) return out.empty();
        Map<U, U> map = new LinkedHashMap<>();
        c.tags.forEach((k, v) -> map.put(out.createString(k), convertTo(out, v)));
        return out.createMap(map);
    }
}
