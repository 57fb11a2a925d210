/*
 * A CTabItem placed in its folder at a given index; it adds no behavior of its own.
 */
package t3.utils.ar.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public class CustomTabItem extends CTabItem
{
    public CustomTabItem(final CTabFolder parent, final int style, final int index)
    {
        super(parent, style, index);
    }
}
