package com.install4j.api.update;

/**
 * Stand-in for install4j's display modes (install4j is not served): only the mode callers use.
 */
public enum ApplicationDisplayMode {
    /**
     * Only UNATTENDED here; install4j also has GUI and CONSOLE.
     */
    UNATTENDED
}
