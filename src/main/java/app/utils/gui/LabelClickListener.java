package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

/**
 * A click on a node's label: the left button must go down and come up again over the label, then
 * the node's value goes to the callback.
 */
class LabelClickListener extends MouseAdapter {
	final HoverLabel owner;
	final Control label;
	final LabelNode node;
	final Consumer onLeafLabelClick;

	LabelClickListener(HoverLabel owner, Control label, LabelNode node, Consumer onLeafLabelClick) {
		this.owner = owner;
		this.label = label;
		this.node = node;
		this.onLeafLabelClick = onLeafLabelClick;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		if (event.button == 1) {
			owner.clickState = 1;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void mouseUp(MouseEvent event) {
		boolean clicked = event.button == 1 && owner.clickState == 1 && owner.hoverState == 1;
		owner.clickState = 0;
		if (clicked && onLeafLabelClick != null && !label.isDisposed()) {
			onLeafLabelClick.accept(node.getValue());
		}
	}
}
