package com.install4j.api.update;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import com.install4j.api.context.UserCanceledException;

/**
 * Stand-in for install4j's update checker (install4j is not served): nothing is fetched from off
 * this machine and no installer is present, so a check finds no update and none is ever
 * scheduled.
 */
public class UpdateChecker {

    private UpdateChecker() {
    }

    /**
     * Returns a descriptor without entries; the updates URL is not contacted.
     */
    public static UpdateDescriptor getUpdateDescriptor(String updatesUrl, ApplicationDisplayMode mode)
            throws UserCanceledException, IOException {
        return new UpdateDescriptor(Collections.emptyList());
    }

    public static boolean isUpdateScheduled() {
        return false;
    }

    /**
     * Nothing is scheduled, so there is nothing to execute and the callback is not run.
     */
    public static void executeScheduledUpdate(List<String> arguments, boolean restart, Runnable callback) {
    }
}
