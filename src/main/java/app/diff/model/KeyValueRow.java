/*
 * Pairs a plain string key with a StyledString value for one table or tree row; both constructors
 * end with the same two fields, the String one wrapping its text in an unstyled StyledString.
 */
package app.diff.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * Key/value row model for a table or tree
 */
public class KeyValueRow {

	/**
	 * key
	 */
	private String key;
	/**
	 * value
	 */
	private StyledString styledValue;

	public KeyValueRow(String key, StyledString styledValue) {
		this.key = key;
		this.styledValue = styledValue;
	}

    public KeyValueRow(String key, String value) {
        this(key, new StyledString(value));
    }

    public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public StyledString getValue() {
		return styledValue;
	}

	public void setValue(StyledString styledValue) {
		this.styledValue = styledValue;
	}

	@Override
	public String toString() {
		// The value part uses the StyledString's own toString, not a plain copy of its text.
		return "KeyValueRow{" +
				"key='" + key + '\'' +
				", value='" + styledValue + '\'' +
				'}';
	}
}
