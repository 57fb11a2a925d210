package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Stand-in for install4j's launcher API (install4j is not served): no installer is present here,
 * so there is no launcher to start another application and every launch fails.
 */
public class ApplicationLauncher {

    private ApplicationLauncher() {
    }

    /**
     * Receives the outcome of a launched application.
     */
    public interface Callback {

        void exited(int exitValue);

        void prepareShutdown();
    }

    /**
     * Always throws: launching needs the installer's runtime, which is absent.
     */
    public static void launchApplication(String applicationId, String[] arguments, boolean blocking, Callback callback)
            throws IOException {
        // Always fails here; install4j starts the named application.
        throw new IOException("No installer runtime present; cannot launch application " + applicationId);
    }
}
