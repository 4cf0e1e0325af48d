// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as entries of a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.*;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Reads the value from the map input. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    /** Adds the value's entries to out (keys made with createString) and returns out. */
    public abstract <T> DataResult<Map<T, T>> encode(A input, DynamicOps<T> ops, Map<T, T> out);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<B> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).map(to); }

            public <T> DataResult<Map<T, T>> encode(B input, DynamicOps<T> ops, Map<T, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    /** This as a codec of a whole map; decoding fails on anything but a map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(s -> self.decode(ops, input)).map(a -> Pair.of(a, input));
            }
        };
    }

    /**
     * One named entry. Absent: an error naming it, or Optional.empty() when optional. A malformed
     * optional entry is an error with partial Optional.empty() unless it has a partial of its own.
     */
    static <A> MapCodec<Optional<A>> field(String name, Codec<A> codec, boolean optional) {
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, T input) {
                DataResult<T> raw = ops.get(input, name);
                if (raw.isError()) return optional ? DataResult.success(Optional.empty())
                        : DataResult.error(() -> "Missing field \"" + name + "\" in " + input);
                DataResult<Optional<A>> r = codec.parse(ops, raw.getOrThrow()).map(Optional::of).mapError(e -> name + ": " + e);
                return r.resultOrPartial().isPresent() || !optional ? r : DataResult.error(() -> r.error().get(), Optional.empty());
            }

            public <T> DataResult<Map<T, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<T, T> out) {
                if (input.isEmpty()) return DataResult.success(out);
                return codec.encodeStart(ops, input.get()).mapError(e -> name + ": " + e)
                        .map(v -> { out.put(ops.createString(name), v); return out; });
            }
        };
    }
}
