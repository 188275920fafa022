// Stand-in for Forge's LazyOptional: a lazily resolved, cached optional value (same object on every resolve).
package net.minecraftforge.common.util;

import java.util.Objects;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T value;
    private boolean resolved;

    /**
     * Unlike Forge's, this stub has no invalidate or listeners.
     */
    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    private synchronized T resolve() {
        if (!resolved && supplier != null) {
            // A null from the supplier throws NullPointerException here, where Forge throws
            // IllegalStateException.
            value = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
            resolved = true;
        }
        return value;
    }

    public boolean isPresent() { return resolve() != null; }

    public T orElse(T other) { T v = resolve(); return v != null ? v : other; }

    public void ifPresent(NonNullConsumer<? super T> consumer) { T v = resolve(); if (v != null) consumer.accept(v); }

    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T v = resolve();
        if (v == null) return empty();
        U u = mapper.apply(v);
        return u == null ? empty() : of(() -> u);
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }
}
