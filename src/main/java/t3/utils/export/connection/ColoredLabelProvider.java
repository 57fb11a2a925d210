/*
 * Labels import items in a viewer: the text comes from the item's label, and the foreground comes
 * from the inherited provider unless the item is disabled, in which case the owner's disabled
 * color is used.
 */
package t3.utils.export.connection;

import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.labels.StyledLabelProvider;

class ColoredLabelProvider
		extends
			StyledLabelProvider {
	final ImportNodeOwner owner;

	ColoredLabelProvider(ImportNodeOwner owner) {
		this.owner = owner;
	}

	public String textOf(ImportItem item) {
		return item.getLabel();
	}

	public Color colorOf(ImportItem item) {
		// Disabled items override the inherited foreground with the owner's disabled color.
		Color c = super.getForeground(item);

		if(!item.isEnabled())
			c = owner.disabledColor;

		return c;
	}

	/**
	 * Casts without checking, so the viewer must hold only ImportItem elements; anything else
	 * throws ClassCastException.
	 */
	@Override
	public Color getForeground(Object o) {
		return colorOf((ImportItem) o);
	}

	@Override
	public String getText(Object o) {
		return textOf((ImportItem) o);
	}

}
