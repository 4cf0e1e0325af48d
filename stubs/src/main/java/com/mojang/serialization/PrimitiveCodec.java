// Stand-in for DataFixerUpper's primitive codecs: Codec.STRING, INT, LONG, DOUBLE and BOOL.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

record PrimitiveCodec<A>(int kind) implements Codec<A> { // 0 string, 1 int, 2 long, 3 double, 4 boolean
    /**
     * The prefix is ignored here; DataFixerUpper merges the value into it and gives an error when
     * the prefix is not empty.
     */
    public <T> DataResult<T> encode(A a, DynamicOps<T> ops, T prefix) {
        if (a == null) return DataResult.error(() -> "Cannot encode null");
        return DataResult.success(switch (kind) {
            case 0 -> ops.createString((String) a);
            case 1 -> ops.createInt((Integer) a);
            case 2 -> ops.createLong((Long) a);
            case 3 -> ops.createDouble((Double) a);
            default -> ops.createBoolean((Boolean) a);
        });
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
        DataResult<?> r = switch (kind) {
            case 0 -> ops.getStringValue(input);
            case 1 -> ops.getNumberValue(input).map(Number::intValue);
            case 2 -> ops.getNumberValue(input).map(Number::longValue);
            case 3 -> ops.getNumberValue(input).map(Number::doubleValue);
            default -> ops.getBooleanValue(input);
        };
        return r.map(v -> Pair.of((A) v, input));
    }
}
