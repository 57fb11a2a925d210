/*
 * Adapts a job unit to a display row. The label, tooltip and styled text come from the unit's
 * descriptor and source, and the cell text comes from its target. It also holds an index for the
 * index column and the tab widget assigned to the unit.
 */
package t3.eldanex.gui.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

public class UnitTabItem implements DisplayItem {
	// Field names are looked up by name in ScriptJob.registerConverters
	private int XW;
	private JobUnit UE;
	private CTabItem XX;

	public UnitTabItem(int index, JobUnit unit) {
		this.XW = index;
		this.UE = unit;
	}

	@Override
	public String getLabel() {
		return UE.getFormatter().describe();
	}

	@Override
	public StyledString getStyledText() {
		return UE.getSource().getStyledLabel();
	}

	@Override
	public String getDisplayText() {
		// A missing target shows empty text, and an invalid one shows its recorded path instead of
		// the container description.
		if (UE.getTarget() == null)
			return "";
		else if (!UE.getTarget().isValid())
			return UE.getTarget().getInvalidPath();
		else
			return UE.getTarget().describe();
	}

	@Override
	public String getTooltip() {
		return UE.getFormatter().describe();
	}

	public int getIndex() {
		return XW;
	}

	public CTabItem getTabItem() {
		return XX;
	}

	public void setIndex(int index) {
		this.XW = index;
	}

	public void setTabItem(CTabItem tabItem) {
		this.XX = tabItem;
	}

	public JobUnit getUnit() {
		return UE;
	}
}
