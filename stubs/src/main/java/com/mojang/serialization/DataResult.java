// Stand-in for DataFixerUpper's DataResult: a value, or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.*;

public final class DataResult<R> {
    private final R value;                // the result, or an error's partial result (null: none)
    private final Supplier<String> error; // null on success

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, message); }

    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    public Optional<R> result() { return isSuccess() ? Optional.ofNullable(value) : Optional.empty(); }
    /**
     * This gives the message text, where DataFixerUpper's error() gives the error object itself.
     */
    public Optional<String> error() { return isSuccess() ? Optional.empty() : Optional.of(error.get()); }
    public Optional<R> resultOrPartial() { return Optional.ofNullable(value); }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) onError.accept(error.get());
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> f) {
        return new DataResult<>(value == null ? null : f.apply(value), error);
    }

    /** f also runs on an error's partial value; both messages are then kept. */
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> f) {
        if (value == null) return new DataResult<>(null, error);
        DataResult<R2> next = f.apply(value);
        if (error == null || next.error == null) return error == null ? next : new DataResult<>(next.value, error);
        return new DataResult<>(next.value, () -> error.get() + "; " + next.error.get());
    }

    public DataResult<R> mapError(UnaryOperator<String> f) {
        return error == null ? this : new DataResult<>(value, () -> f.apply(error.get()));
    }
}
