/*
 * Modes for showing values, each with a label and a size limit; only COMPACT has a nonzero limit
 * (500), while OFF and FULL_VALUES use 0.
 */
package app.utils.docsview;

public enum ValueDisplayMode {
	OFF("Off", 0), 
	COMPACT("Compact", 500), 
	FULL_VALUES("Full Values", 0);
	
	private final String description;
	
	private final int sizeLimit;
	
	private ValueDisplayMode(String description, int sizeLimit) {
		this.description = description;
		this.sizeLimit = sizeLimit;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getSizeLimit() {
		return sizeLimit;
	}
	
	public boolean isOff() {
		// valueOf(name()) returns this same constant, so each check is an identity test.
		return valueOf(name()) == OFF;
	}
	
	public boolean isCompact() {
		return valueOf(name()) == COMPACT;
	}
	
	public boolean isFullValues() {
		return valueOf(name()) == FULL_VALUES;
	}
	
}
