/*
 * Publishes events to every current subscriber through one serialized PublishSubject, so post can
 * be called from several threads. Subscribers see only events posted after they subscribe. The
 * typed streams filter with an instance check, so asking for a type also yields its subclasses,
 * and the main-thread streams buffer before switching threads so a slow UI consumer does not drop
 * events.
 */
package com.pspdfkit.events;

import android.support.annotation.NonNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private final Subject<Events.Event, Events.Event> subject;

    public EventBus() {
        subject = new SerializedSubject<>(PublishSubject.<Events.Event>create());
    }

    public void post(@NonNull Events.Event event) {
        event.toString();
        subject.onNext(event);
    }

    @NonNull
    public Observable<Events.Event> events() {
        // Returns the subject itself, without the backpressure buffer the other streams add.
        return subject;
    }

    @NonNull
    public Observable<Events.Event> eventsMainThread() {
        return subject.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    public <T extends Events.Event> Observable<T> eventsWithType(@NonNull final Class<T> type) {
        return subject.filter(new Func1<Events.Event, Boolean>() {
            @Override
            public Boolean call(Events.Event event) {
                return type.isInstance(event);
            }
        }).cast(type).onBackpressureBuffer();
    }

    @NonNull
    public <T extends Events.Event> Observable<T> eventsWithTypeMainThread(@NonNull final Class<T> type) {
        return subject.filter(new Func1<Events.Event, Boolean>() {
            @Override
            public Boolean call(Events.Event event) {
                return type.isInstance(event);
            }
        }).cast(type).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completing the subject ends every current stream, and later posts reach nobody because a
     * completed subject ignores onNext.
     */
    public void clearSubscriptions() {
        subject.onCompleted();
    }
}
