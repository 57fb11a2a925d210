/*
 * Saved-state record for a code editor, typed "EditorState" and holding its "text"; createControl
 * rebuilds an EditorControl on the editor found in the tab context.
 */
package t3.utils.ui.state;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class EditorStateData extends AbstractQueryBuilder {

	public EditorStateData() {
	}

	public EditorStateData(Map<String, ?> map) {
		super(map);
	}

	@Override
	public int getKind() {
		return 1;
	}

	@Override
	public String getType() {
		return "EditorState";
	}

	@Override
	public ActionCallback createControl(TabContext context) {
		return new EditorControl(this, context);
	}



}
