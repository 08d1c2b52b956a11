/*
 * Wraps one value of any type for the event bus; the string constants are ready-made values and
 * key names for location results.
 */
package com.yh.sharecircle.event;

/** Posted on the EventBus. */
public class LocationEvent<T> {
    public static final String START = "start";
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String REJECT = "reject";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION_TIME = "location_time";

    private final T value;

    public LocationEvent(T value) {
        this.value = value;
    }

    /**
     * Returns the value given to the constructor, unchanged.
     */
    public T getType() {
        return value;
    }
}
