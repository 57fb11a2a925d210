/*
 * Result of a profiler query: a list of entries plus an error message, where a non-null message
 * marks failure.
 */
package t3.eldanex.gui.profiler;

import java.util.ArrayList;
import java.util.List;

public class ProfilerResult {

	private String errorMessage;

	private List entries = new ArrayList<>();

	public ProfilerResult(List entries, String errorMessage) {
		this.entries = entries;
		this.errorMessage = errorMessage;
	}

	/**
	 * The error-only form keeps the default empty list, so getEntries does not return null for it.
	 */
	public ProfilerResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public static ProfilerResult empty() {
		return new ProfilerResult(new ArrayList(), null);
	}

	public boolean hasError() {
		return errorMessage != null ? true : false;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List getEntries() {
		return entries;
	}

}
