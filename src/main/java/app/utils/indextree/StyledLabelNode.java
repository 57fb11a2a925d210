/*
 * A tree item that shows only its styled label, and only when that label is not empty.
 */
package app.utils.indextree;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.indextree.nodes.FolderNode;

public class StyledLabelNode extends CollectionItem {

	/**
	 * Adds itself to the parent's children on creation.
	 */
	public StyledLabelNode(final String text, final FolderNode parent) {
		super(text, parent);
		parent.addChild(this);
	}

	@Override
	public boolean hasLabel() {
		return !getStyledLabel().isEmpty();
	}

	@Override
	public void forEachLabel(final Consumer consumer, final boolean showTypes) {
		final StyledString text = getStyledLabel();
		if (!text.isEmpty()) {
			consumer.accept(text);
		}
	}

}
