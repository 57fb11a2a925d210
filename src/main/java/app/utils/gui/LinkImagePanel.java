/*
 * Shows an icon next to a wrapping link in a two-column composite that spans four columns and
 * grabs horizontal space in its parent's grid. The shorter constructors pass through to the full
 * one, with SWT.BORDER as the default style and no background. A listener given this panel handles
 * link selection. The icon, the link text and the onSelect callback can each be replaced after
 * construction.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class LinkImagePanel extends Composite {
	private Label iconLabel;
	private Link link;
	private Color backgroundColor = null;
	/**
	 * Package-visible and not final; setOnSelect replaces it after construction.
	 */
	Consumer onSelect;

	public LinkImagePanel(Composite parent, String label, IconKey iconKey, Consumer onSelect) {
		this(parent, label, iconKey, onSelect, SWT.BORDER);
	}

	public LinkImagePanel(Composite parent, String label, IconKey iconKey, Consumer onSelect, int style) {
		this(parent, label, iconKey, onSelect, style, null);
	}

	public LinkImagePanel(Composite parent, String label, IconKey iconKey, Consumer onSelect, Color backgroundColor) {
		this(parent, label, iconKey, onSelect, SWT.BORDER, backgroundColor);
	}

	public LinkImagePanel(Composite parent, String label, IconKey iconKey, Consumer onSelect, int style, Color backgroundColor) {
		super(parent, style);

		// The layout data assumes the parent uses a GridLayout, and the span of 4 fixes how many
		// of the parent's columns this panel takes.
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(4, 1).build());
		setLayout(LayoutFactory.swtDefaults().numColumns(2).build());

		if (backgroundColor != null)
			setBackground(backgroundColor);

		// Left side: Label with image 
		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setImage(IconManager.getIcon(iconKey));
		iconLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).build());

		// Right side: clickable link with multi-line text
		link = new Link(this, SWT.WRAP);
		link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		// SWT children do not take their parent's background by default, so the colour is also set
		// on both children.
		if (backgroundColor != null) {
			link.setBackground(backgroundColor);
			iconLabel.setBackground(backgroundColor);
		}
		
		this.onSelect = onSelect;
		// Link makes only the text inside <a>...</a> clickable, so the label needs such a tag
		// before a selection can happen.
		link.setText(label);
		link.addSelectionListener(new LinkSelectionListener(this));

	}

	public void setIcon(IconKey iconKey) {
		iconLabel.setImage(IconManager.getIcon(iconKey));
	}

	public void setOnSelect(Consumer<SelectionEvent> onSelect) {
		this.onSelect = onSelect;
	}

	public void setLinkText(String label) {
		link.setText(label);
	}

}
