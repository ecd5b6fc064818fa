/*
 * Holds either one value or none inside an Observable that emits at most one item. Each query
 * reads that stream synchronously through a blocking call. Instances are only built by of,
 * ofNullable or empty, since the constructor is private. filter and map run the stream and rewrap
 * the outcome with ofNullable, so any null outcome becomes an empty Optional.
 */
package com.pspdfkit.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * An optional value container modelled after java.util.Optional, backed by an {@link Observable}.
 *
 * @param <T> The type of the contained object.
 */
public class Optional<T> {

    private final Observable<T> observable;

    @NonNull
    public static <U> Optional<U> of(@Nullable U o) {
        // A null argument throws NullPointerException here; values that may be null go through
        // ofNullable instead.
        java.util.Objects.requireNonNull(o);
        return new Optional<>(Observable.just(o));
    }

    @NonNull
    public static <U> Optional<U> ofNullable(@Nullable U o) {
        if (o == null) {
            return Optional.empty();
        }
        return Optional.of(o);
    }

    @NonNull
    public static <U> Optional<U> empty() {
        return new Optional<>(Observable.<U>empty());
    }

    private Optional(Observable<T> observable){
        this.observable = observable;
    }

    public boolean isPresent() {
        // isEmpty always emits exactly one boolean, so single() cannot fail here.
        return !observable.isEmpty().toBlocking().single();
    }


    public void ifPresent(@NonNull Action1<? super T> action) {
        if (isPresent()) {
            java.util.Objects.requireNonNull(action);
            observable.subscribe(action);
        }
    }


    public T get() {
        // On an empty Optional, single() throws NoSuchElementException.
        return observable.toBlocking().single();
    }


    public T orElse(T other) {
        // defaultIfEmpty only substitutes when nothing was emitted: empty().orElse(5) gives 5,
        // while of(3).orElse(5) gives 3.
        return observable.defaultIfEmpty(other).toBlocking().single();
    }

    public T orElseCall(@NonNull Func0<? extends T> other) {
        if (isPresent()) {
            return get();
        }
        return other.call();
    }


    public <X extends Throwable> T orElseThrow(@NonNull Func0<? extends X> exceptionSupplier) throws X {
        if (!isPresent()) {
            throw exceptionSupplier.call();
        }
        return get();
    }

    @NonNull
    public Optional<T> filter(@NonNull final Func1<? super T, Boolean> predicate) {
        java.util.Objects.requireNonNull(predicate);
        // A rejected item leaves the stream empty, so singleOrDefault yields null, which
        // ofNullable turns into an empty Optional.
        return Optional.ofNullable(observable.filter(new Func1<T, Boolean>() {
            @Override
            public Boolean call(T o) {
                return predicate.call(o);
            }
        }).toBlocking().singleOrDefault(null));
    }

    @NonNull
    public <U> Optional<U> map(@NonNull final Func1<? super T, ? extends U> mapper) {
        java.util.Objects.requireNonNull(mapper);
        // A mapper that returns null also ends as an empty Optional.
        return Optional.ofNullable(observable.map(new Func1<T, U>() {
            @Override
            public U call(T o) {
                return mapper.call(o);
            }
        }).toBlocking().singleOrDefault(null));
    }


    public <U> Optional<U> flatMap(@NonNull final Func1<? super T, Optional<U>> mapper) {
        java.util.Objects.requireNonNull(mapper);
        // The mapper's Optional is returned as it is, and a null result from the mapper throws. An
        // empty source emits nothing, so the empty default is returned.
        return observable.flatMap(new Func1<T, Observable<Optional<U>>>() {
            @NonNull
            @Override
            public Observable<Optional<U>> call(T o) {
                return Observable.just(java.util.Objects.requireNonNull(mapper.call(o)));
            }
        }).toBlocking().singleOrDefault(Optional.<U>empty());
    }

    /**
     * requireNonNull returns its argument after the null check, so the check can sit inside an
     * expression.
     */
    public static final class Objects {
        @Nullable
        public static <T> T requireNonNull(@Nullable T object) {
            java.util.Objects.requireNonNull(object);
            return object;
        }
    }


    @NonNull
    public Observable<T> getObservable() {
        return observable;
    }
}
