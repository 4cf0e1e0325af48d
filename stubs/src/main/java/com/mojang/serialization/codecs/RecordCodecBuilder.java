// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record's codec from its field codecs.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.*;
import com.mojang.serialization.*;
import java.util.*;
import java.util.function.*;

/** One field of O: its getter and map codec. The whole record is a RecordCodecBuilder<O, O>. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec.codec();
    }

    private <T> DataResult<Map<T, T>> encodeField(O input, DynamicOps<T> ops, Map<T, T> out) {
        return codec.encode(getter.apply(input), ops, out);
    }

    /** The values of all fields, in order, are passed to constructor. */
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<O>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, T input) {
                Object[] values = new Object[fields.size()];
                List<String> errors = new ArrayList<>();
                boolean complete = true;
                for (int k = 0; k < values.length; k++) {
                    DataResult<?> r = fields.get(k).codec.decode(ops, input);
                    r.error().ifPresent(errors::add);
                    values[k] = r.resultOrPartial().orElse(null);
                    complete &= values[k] != null;
                }
                if (errors.isEmpty()) return DataResult.success(constructor.apply(values));
                return complete ? DataResult.error(() -> String.join("; ", errors), constructor.apply(values))
                        : DataResult.error(() -> String.join("; ", errors));
            }

            public <T> DataResult<Map<T, T>> encode(O input, DynamicOps<T> ops, Map<T, T> out) {
                List<String> errors = new ArrayList<>();
                for (RecordCodecBuilder<O, ?> f : fields) f.encodeField(input, ops, out).error().ifPresent(errors::add);
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
            }
        });
    }

    /**
     * Offers group only for two, three and fourteen fields in this stub, unlike DataFixerUpper,
     * which has overloads for one to sixteen, so a record of any other size cannot be built here.
     */
    public static final class Instance<O> {
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6, RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8,
                RecordCodecBuilder<O, F9> f9, RecordCodecBuilder<O, F10> f10, RecordCodecBuilder<O, F11> f11,
                RecordCodecBuilder<O, F12> f12, RecordCodecBuilder<O, F13> f13, RecordCodecBuilder<O, F14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    @SuppressWarnings("unchecked")
    public record P2<O, F1, F2>(List<RecordCodecBuilder<O, ?>> fields) {
        /**
         * The Instance argument is ignored; build decodes every field from the same map input and
         * passes the values in list order, so v[0] is f1's value and v[1] is f2's.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> i, BiFunction<F1, F2, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, F1, F2, F3>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function3<F1, F2, F3, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    @SuppressWarnings("unchecked")
    public record P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14>(List<RecordCodecBuilder<O, ?>> fields) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, Function14<F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14, O> f) {
            return build(fields, v -> f.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6],
                    (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10], (F12) v[11], (F13) v[12], (F14) v[13]));
        }
    }
}
