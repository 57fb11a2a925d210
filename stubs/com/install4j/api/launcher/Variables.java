package com.install4j.api.launcher;

import java.io.IOException;

/**
 * Stand-in for install4j's variables API (install4j is not served). It answers the installer
 * variables the program reads, pointing the update addresses at this machine, where
 * {@code standins.UpdateServerStandIn} answers: {@code sys.updatesUrl} (system property
 * {@code 3t.updatesUrl}, default http://127.0.0.1:47187/updates.xml), {@code changelog_url}
 * ({@code 3t.changelogUrl}, default http://127.0.0.1:47187/changelog.txt) and {@code sys.version},
 * the installed version ({@code 3t.installedVersion}, default 0). Other variables are unknown.
 */
public class Variables {

    /** Where the update server stand-in listens by default. */
    public static final String DEFAULT_UPDATE_SERVER = "http://127.0.0.1:47187";

    private Variables() {
    }

    public static String getCompilerVariable(String variableName) throws IOException {
        // Answers only these three, and from system properties rather than from install4j's
        // installer configuration.
        switch (variableName) {
            case "sys.updatesUrl":
                return System.getProperty("3t.updatesUrl", DEFAULT_UPDATE_SERVER + "/updates.xml");
            case "changelog_url":
                return System.getProperty("3t.changelogUrl", DEFAULT_UPDATE_SERVER + "/changelog.txt");
            case "sys.version":
                return System.getProperty("3t.installedVersion", "0");
            default:
                throw new IOException("No installer configuration present; compiler variable " + variableName + " is unknown");
        }
    }
}
