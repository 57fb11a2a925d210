/*
 * Saved-state record for a text field, typed "TextState" and holding its "text"; createControl
 * delegates to createTextControl, which returns the concrete TextControl type.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class TextStateData extends AbstractQueryBuilder {

	public TextStateData() {
	}

	public TextStateData(Map<String, ?> map) {
		super(map);
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "TextState";
	}

	public TextControl createTextControl(TabContext context) {
		return new TextControl(this, context);
	}

	@Override
	public ActionCallback createControl(TabContext context) {
		return createTextControl(context);
	}


}
