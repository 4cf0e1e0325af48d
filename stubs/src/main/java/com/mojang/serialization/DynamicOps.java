// Stand-in for DataFixerUpper's DynamicOps: reads and builds values of one serialized format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createString(String value);
    T createInt(int value);
    T createLong(long value);
    T createDouble(double value);
    T createBoolean(boolean value);
    default T createByte(byte value) { return createInt(value); }
    DataResult<String> getStringValue(T input);
    DataResult<Number> getNumberValue(T input);
    DataResult<Boolean> getBooleanValue(T input);
    T createList(Stream<T> items);
    DataResult<Stream<T>> getStream(T input);
    /** Keys are made with createString. */
    T createMap(Map<T, T> map);
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
    /** Rebuilds input, a value of this format, in the format of outOps. */
    <U> U convertTo(DynamicOps<U> outOps, T input);

    /** The value under key in a map; an error when absent or when input is not a map. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> entries
                .filter(p -> getStringValue(p.getFirst()).result().filter(key::equals).isPresent())
                .findFirst().map(p -> DataResult.success(p.getSecond()))
                .orElseGet(() -> DataResult.error(() -> "No key " + key + " in " + input)));
    }
}
