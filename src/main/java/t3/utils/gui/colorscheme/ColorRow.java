/*
 * Holds one table row: a fixed colorable and its currently chosen color option, which the menus
 * and toolbar actions replace.
 */
package t3.utils.gui.colorscheme;

class ColorRow
{
	private final Colorable colorable;
	private ColorOption option;

	public ColorRow( Colorable colorable, ColorOption option )
	{
		this.colorable = colorable;
		this.option = option;
	}

	public Colorable getColorable()
	{
		return colorable;
	}

	public ColorOption getOption()
	{
		return option;
	}

	public void setOption( ColorOption option )
	{
		this.option = option;
	}

}
