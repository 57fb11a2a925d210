/*
 * Defines a color choice that can be saved to a map and rebuilt.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface ColorOption
{
    RGB getRGB();

    String getDescription();

    Image getIcon();

    boolean isPreset();

    Map toMap();

    static ColorOption fromMap( Map map )
    {
    	ColorOption colorOption = null;

    	// A preset key wins and names the enum constant; otherwise the rgb entry makes a custom
    	// color.
    	if (map.containsKey( "preset" ))
    	{
    		colorOption = ColorPreset.valueOf( String.valueOf( map.get( "preset" ) ) );
    	}
    	else
    	{
    		colorOption = new CustomColor( (RGB) map.get( "rgb" ) );
    	}

    	return colorOption;
    }
}
