package app.utils.gui;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutFactory;

/**
 * Panel that shows one bold {@link HoverLabel} per node, one under the other; a click on a node
 * with a value hands that value to the callback.
 */
public class NodeListPanel extends Composite {

	public NodeListPanel(Composite parent, List<LabelNode> nodes, Consumer onLeafLabelClick) {
		super(parent, SWT.NONE);
		// One column and no spacing, so the labels stack flush under each other.
		setLayout(LayoutFactory.swtDefaults().numColumns(1).spacing(0, 0).build());
		for (LabelNode node : nodes) {
			HoverLabel label = new HoverLabel(this, node, onLeafLabelClick);
			// Each label fills the panel's width; an empty node list leaves the panel blank.
			label.container.setLayoutData(
					t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		}
	}
}
