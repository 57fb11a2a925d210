/*
 * Holds a color the user picked freely, with a fixed Custom label and the picker icon. isPreset
 * returns false, which the cell menu uses to check its Custom item.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class CustomColor implements ColorOption
{
    private RGB rgb;

    private static final Supplier iconSupplier = () -> IconManager.getIcon( IconKey.ColorPicker );

	public CustomColor( RGB rgb )
	{
		this.rgb = rgb;
	}

    @Override
    public RGB getRGB()
    {
        return rgb;
    }

    @Override
    public String getDescription()
    {
        return "Custom";
    }

    @Override
    public Image getIcon()
    {
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset()
    {
        return false;
    }

    @Override
    public Map toMap()
    {
        Map map = new HashMap<>();
        // The RGB object itself is stored rather than its numbers, so ColorOption.fromMap reads it
        // back with a cast.
        map.put( "rgb", rgb );
        return map;
    }
}
