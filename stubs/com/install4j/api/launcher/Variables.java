package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Stand-in for install4j's variables API (install4j is not served): compiler variables are only
 * known to an installed build, so every lookup fails here.
 */
public class Variables {

    private Variables() {
    }

    /**
     * Always throws, as there is no installer configuration to read the variable from.
     */
    public static String getCompilerVariable(String variableName) throws IOException {
        throw new IOException("No installer configuration present; compiler variable " + variableName + " is unknown");
    }
}
