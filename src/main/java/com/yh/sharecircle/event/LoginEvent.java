/*
 * Wraps one value for the event bus, with two string constants for login and logout.
 */
package com.yh.sharecircle.event;

/** Posted on the EventBus. */
public class LoginEvent<T> {
    public static final String LOGIN_IN = "login_in";
    public static final String LOGIN_OUT = "login_out";

    private final T value;

    public LoginEvent(T value) {
        this.value = value;
    }

    public T getLogin_type() {
        return value;
    }
}
