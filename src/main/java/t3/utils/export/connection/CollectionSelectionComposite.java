/*
 * Describes a query-builder entry with a fixed type name and version 1, and supplies a fresh
 * ViewFlagsBuilder bound to a tab context as its action callback.
 */
package t3.utils.export.connection;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class CollectionSelectionComposite
		extends
			AbstractQueryBuilder {
	/**
	 * Creates a new {@link CollectionSelectionComposite}.
	 */
	public CollectionSelectionComposite() {}

	/**
	 * Rebuilds the entry from a raw map, which is handed unchecked to the superclass.
	 */
	@SuppressWarnings("unchecked")
	public CollectionSelectionComposite(Map o) {
		super(o);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "ConnDBCollSelectionComposite";
	}

	public ViewFlagsBuilder createSelection(TabContext context) {
		return new ViewFlagsBuilder(this, context);
	}

	/**
	 * Delegates to createSelection, so each call returns a new builder that takes this instance as
	 * its source.
	 */
	@Override
	public ActionCallback createCallback(TabContext context) {
		return createSelection(context);
	}
}
