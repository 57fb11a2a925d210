package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;

/**
 * One entry of a {@link NodeListPanel}: the styled text shown for it and the value handed to the
 * click callback (null for entries that only show text).
 */
public class LabelNode {
	private final StyledString styledText;
	private final Object value;

	/**
	 * Neither part can change later, so a different text or value needs a new node.
	 */
	public LabelNode(StyledString styledText, Object value) {
		this.styledText = styledText;
		this.value = value;
	}

	public StyledString getStyledText() {
		return styledText;
	}

	public Object getValue() {
		return value;
	}
}
