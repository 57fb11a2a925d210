/*
 * Pairs a title shown in the copy-colors menu with a supplier that produces the scheme to copy
 * when that title is chosen.
 */
package t3.utils.gui.colorscheme;

import java.util.function.Supplier;

public class ColorSchemeEntry
{
	private String tabTitle;
	private Supplier schemeSupplier;

	public ColorSchemeEntry( String tabTitle, Supplier schemeSupplier )
	{
		this.tabTitle = tabTitle;
		this.schemeSupplier = schemeSupplier;
	}

	public String getTabTitle()
	{
		return tabTitle;
	}

	public Supplier getSchemeSupplier()
	{
		return schemeSupplier;
	}

}
