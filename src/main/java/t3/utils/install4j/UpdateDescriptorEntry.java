/*
 * Holds an install4j update entry and exposes its archive, single-bundle, downloaded and
 * new-version values by reading them straight from that entry.
 */
package t3.utils.install4j;

import app.utils.Lifecycle;

public class UpdateDescriptorEntry implements Lifecycle {

	private com.install4j.api.update.UpdateDescriptorEntry entry;

	public UpdateDescriptorEntry(com.install4j.api.update.UpdateDescriptorEntry entry) {
		this.entry = entry;
	}

	public boolean isArchive() {
		return entry.isArchive();
	}

	public boolean isSingleBundle() {
		return entry.isSingleBundle();
	}

	public boolean isDownloaded() {
		return entry.isDownloaded();
	}

	public String getNewVersion() {
		return entry.getNewVersion();
	}
	
}
