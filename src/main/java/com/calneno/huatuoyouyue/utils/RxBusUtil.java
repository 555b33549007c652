/*
 * A process-wide event bus. getDefault creates the single instance lazily. post pushes an object
 * into a PublishSubject, and toObservable filters by class. A subscriber gets only events of that
 * type or its subtypes that are posted after it subscribes.
 */
package com.calneno.huatuoyouyue.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：post 的事件交给当时已订阅该类型的观察者，不保留给以后的订阅者
 */
public class RxBusUtil {

    private static volatile RxBusUtil defaultInstance;

    private final Subject<Object, Object> bus;

    private RxBusUtil() {
        // SerializedSubject lets post be called from several threads at once.
        bus = new SerializedSubject<Object, Object>(PublishSubject.create());
    }

    public static RxBusUtil getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBusUtil.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBusUtil();
                }
            }
        }
        return defaultInstance;
    }

    public void post(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
