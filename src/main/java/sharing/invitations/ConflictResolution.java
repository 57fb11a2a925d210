/*
 * Lists the ways a user can settle a clash between an incoming shared resource and an existing
 * one. Each constant carries three display strings: one for a single resource, one for several
 * resources at once, and one for a folder. CANCEL has empty strings and is left out of getValues.
 */
package sharing.invitations;

import java.util.Arrays;

public enum ConflictResolution {
	KEEP_EXISTING("Keep the existing resource", "Keep all existing resources", "Keep the existing folder"),
	OVERWRITE_ALL("Overwrite with my version", "Overwrite all resources and combine all folders",
			"Combine folder structure"),
	SAVE_AS_COPIES("Keep both resources", "Save my versions as copies", "Keep both folders"),
	CANCEL("", "", "");

	private final String textToDisplay;
	private final String textToDisplayMultiple;
	private final String textToDisplayFolder;

	private ConflictResolution(final String textToDisplay, final String textToDisplayMultiple,
			final String textToDisplayFolder) {
		this.textToDisplay = textToDisplay;
		this.textToDisplayMultiple = textToDisplayMultiple;
		this.textToDisplayFolder = textToDisplayFolder;
	}

	public String getTextToDisplay() {
		return textToDisplay;
	}

	public String getTextToDisplayMultiple() {
		return textToDisplayMultiple;
	}

	public String getTextToDisplayFolder() {
		return textToDisplayFolder;
	}

	/**
	 * Keeps declaration order minus CANCEL, giving KEEP_EXISTING, OVERWRITE_ALL, SAVE_AS_COPIES,
	 * so option lists built from it never offer CANCEL.
	 */
	public static ConflictResolution[] getValues() {
		return Arrays.stream(ConflictResolution.values()).filter(r -> r != CANCEL)
				.toArray(ConflictResolution[]::new);
	}
}
