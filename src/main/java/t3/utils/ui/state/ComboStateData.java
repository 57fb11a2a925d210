/*
 * Saved-state record for a combo, typed "ComboState" and holding "items" and "text"; createControl
 * turns it back into a ComboControl bound to the combo in the context.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class ComboStateData extends AbstractQueryBuilder {

	public ComboStateData() {
	}

	public ComboStateData(Map<String, ?> map) {
		super(map);
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "ComboState";
	}

	@Override
	public ActionCallback createControl(TabContext context) {
		return new ComboControl(this, context);
	}

}
