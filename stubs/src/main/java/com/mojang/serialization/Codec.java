// Stand-in for DataFixerUpper's Codec: converts values to and from any DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Stream;

public interface Codec<A> {
    Codec<String> STRING = new PrimitiveCodec<>(0);
    Codec<Integer> INT = new PrimitiveCodec<>(1);
    Codec<Long> LONG = new PrimitiveCodec<>(2);
    Codec<Double> DOUBLE = new PrimitiveCodec<>(3);
    Codec<Boolean> BOOL = new PrimitiveCodec<>(4);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input).map(Pair::getFirst); }

    /** Failed elements are dropped (or kept as their partial value); the result is then an error with the rest as partial. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            // The prefix is ignored here; DataFixerUpper's list codec builds its list into the
            // prefix.
            public <T> DataResult<T> encode(List<A> list, DynamicOps<T> ops, T prefix) {
                return each(list.stream(), a -> element.encodeStart(ops, a)).map(out -> ops.createList(out.stream()));
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> each(s, t -> element.parse(ops, t)))
                        .map(out -> Pair.of(Collections.unmodifiableList(out), input));
            }
        };
    }

    private static <X, Y> DataResult<List<Y>> each(Stream<X> items, Function<X, DataResult<Y>> f) {
        List<Y> out = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        items.forEach(x -> f.apply(x).resultOrPartial(errors::add).ifPresent(out::add));
        return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
    }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this, false).xmap(Optional::get, Optional::of); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) { return MapCodec.field(name, this, true); }

    /** An absent field reads as defaultValue; a value equal to it is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.ofNullable(a));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).<Pair<S, T>>map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }
}
