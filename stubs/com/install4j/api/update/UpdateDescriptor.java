package com.install4j.api.update;

import java.util.List;

/**
 * Stand-in for install4j's update descriptor (install4j is not served): the entries an update
 * check found.
 */
public class UpdateDescriptor {

    private final List<UpdateDescriptorEntry> entries;

    public UpdateDescriptor(List<UpdateDescriptorEntry> entries) {
        this.entries = List.copyOf(entries);
    }

    /**
     * The first offered entry, or null when the check found none.
     */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        return entries.isEmpty() ? null : entries.get(0);
    }
}
