package com.taltanix.lib.net;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Event bus on rx 1: posted events go to every subscriber of their type.
 */
public class RxBus {

    private final Subject<Object, Object> bus;

    private RxBus() {
        // Serialized so events can be posted from any thread.
        bus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        return RxBusHolder.INSTANCE;
    }

    /**
     * Sends an event to the current subscribers.
     */
    public void post(Object event) {
        bus.onNext(event);
    }

    /**
     * The events posted from now on that are of the given type.
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    private static final class RxBusHolder {
        private static final RxBus INSTANCE = new RxBus();
    }
}
