package com.install4j.api.launcher;

/**
 * Stand-in for install4j's splash screen API (install4j is not served): the program is never
 * started by an installer launcher here, so there is no splash screen to talk to.
 */
public class SplashScreen {

    private SplashScreen() {
    }

    /**
     * Thrown when no launcher splash screen can be reached.
     */
    public static class ConnectionException extends Exception {

        public ConnectionException(String message) {
            super(message);
        }
    }

    /**
     * Always throws, as no launcher splash screen exists.
     */
    public static void hide() throws ConnectionException {
        throw new ConnectionException("Not started by an installer launcher");
    }
}
