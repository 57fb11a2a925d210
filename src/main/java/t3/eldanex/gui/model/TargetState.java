/*
 * Holds whether a target is valid and, optionally, the path text that made it invalid. The default
 * state is valid with no path.
 */
package t3.eldanex.gui.model;

import java.util.Optional;

public class TargetState {
	// Field names are looked up by name in ScriptJob.registerConverters
	public Optional Ya;
	/**
	 * Volatile, so a validity change made on one thread is seen by readers on other threads.
	 */
	private volatile boolean Yb;

	public static TargetState createDefault() {
		return new TargetState(true, Optional.empty());
	}

	public TargetState(Boolean valid, Optional invalidPath) {
		this.Yb = valid;
		this.Ya = invalidPath;
	}

	public boolean isValid() {
		return Yb;
	}

	public void setValid(Boolean valid) {
		this.Yb = valid;
	}

	public void setInvalidPath(String invalidPath) {
		this.Ya = Optional.ofNullable(invalidPath);
	}

	/**
	 * An empty path reads as an empty string.
	 */
	public String getInvalidPath() {
		return (String)Ya.orElse("");
	}
}
