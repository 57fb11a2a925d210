package com.install4j.api.update;

/**
 * Stand-in for install4j's update entry (install4j is not served): one offered update.
 */
public class UpdateDescriptorEntry {

    private final String newVersion;
    private final boolean archive;
    private final boolean singleBundle;
    private final boolean downloaded;

    public UpdateDescriptorEntry(String newVersion, boolean archive, boolean singleBundle, boolean downloaded) {
        this.newVersion = newVersion;
        this.archive = archive;
        this.singleBundle = singleBundle;
        this.downloaded = downloaded;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isSingleBundle() {
        return singleBundle;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
