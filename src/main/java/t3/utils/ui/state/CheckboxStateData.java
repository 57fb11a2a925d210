/*
 * Saved-state record for a checkbox, typed "CheckboxState" and holding the "checked" value;
 * createControl rebuilds a CheckboxControl from it and the tab context.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class CheckboxStateData extends AbstractQueryBuilder {

	public CheckboxStateData() {
	}

	public CheckboxStateData(Map<String, ?> map) {
		super(map);
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "CheckboxState";
	}

	@Override
	public ActionCallback createControl(TabContext context) {
		return new CheckboxControl(this, context);
	}

}
