package com.install4j.api.context;

/**
 * Stand-in for install4j's cancellation exception (install4j is not served).
 */
public class UserCanceledException extends Exception {

    public UserCanceledException(String message) {
        super(message);
    }
}
