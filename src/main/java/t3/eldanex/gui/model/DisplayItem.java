/*
 * Contract for rows in the job viewers: a plain label, cell text, tooltip text and styled text.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;

public interface DisplayItem {
	String getLabel();
	String getDisplayText();
	String getTooltip();

	StyledString getStyledText();
}
