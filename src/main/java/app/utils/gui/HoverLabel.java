/*
 * Creates a bold label for a node in its own container on a node list panel, showing the node's
 * styled text. Nodes with a null value get grey text and only the move listener. Nodes with a
 * value also get hover and click listeners, which receive this object and so can reach the
 * hoverState and clickState fields, both starting at zero.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutFactory;

class HoverLabel {

	final Composite container;
	int hoverState = 0;
	int clickState = 0;

	HoverLabel(NodeListPanel parent, LabelNode node, Consumer onLeafLabelClick) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(LayoutFactory.swtDefaults().numColumns(1).equalWidth(false).spacing(0, 0).margins(0, 0, 0, 0).build());
		t3.utils.swt.StyledLabel leafLabel = new t3.utils.swt.StyledLabel(container, SWT.NONE);
		leafLabel.setStyledText(node.getStyledText());
		if (node.getValue() == null) {
			leafLabel.setForeground(ColorUtils.getColor(127, 127, 127));
		}
		leafLabel.setLayoutData(
				t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).build());

		leafLabel.addMouseMoveListener(new HoverMoveListener(this));
		if (node.getValue() != null) {
			leafLabel.addMouseTrackListener(new LabelHoverListener(this, leafLabel));
			leafLabel.addMouseListener(new LabelClickListener(this, leafLabel, node, onLeafLabelClick));
		}

		// SWT requires each Font created here to be disposed explicitly, so the new bold font is
		// passed to the dispose listener registered on the container.
		FontData[] fontData = leafLabel.getFont().getFontData();
		for (int i = 0; i < fontData.length; i++) {
			fontData[i].setStyle(SWT.BOLD);
		}
		Font boldFont = new Font(leafLabel.getDisplay(), fontData);
		leafLabel.setFont(boldFont);

		leafLabel.layout(true, true);
		leafLabel.redraw();
		container.addDisposeListener(new FontDisposeListener(this, boldFont));
	}
}
