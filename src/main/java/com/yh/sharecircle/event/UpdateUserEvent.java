/*
 * Wraps one value for the event bus, with string constants naming which user field changed: name,
 * image or vip.
 */
package com.yh.sharecircle.event;

/** Posted on the EventBus. */
public class UpdateUserEvent<T> {
    public static final String NAME = "name";
    public static final String IMAGE = "image";
    public static final String VIP = "vip";

    private final T value;

    public UpdateUserEvent(T value) {
        this.value = value;
    }

    public T getUpdate_type() {
        return value;
    }
}
