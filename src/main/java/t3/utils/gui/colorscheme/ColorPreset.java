/*
 * Lists the fixed color choices, each with a label, one RGB for light mode, one for dark mode, and
 * an icon supplier. getRGB asks the theme manager on every call, so the same preset yields a
 * different color after the theme changes. A preset serializes to a map holding only its constant
 * name.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.ThemeManager;

public enum ColorPreset implements ColorOption
{
    /**
     * NONE is the fallback ColorScheme returns for any colorable it has no entry for.
     */
    NONE( "None", new RGB( 36, 36, 36 ), new RGB( 223, 223, 223 ), () -> IconManager.getIcon( IconKey.ColorNone ) ),


    RED( "Red", new RGB( 211, 47, 39 ), new RGB( 235, 109, 109 ), () -> IconManager.getIcon( IconKey.ColorRed ) ),
    BROWN( "Brown", new RGB( 173, 90, 28 ), new RGB( 199, 127, 87 ), () -> IconManager.getIcon( IconKey.ColorBrown ) ),
    GREEN( "Green", new RGB( 1, 131, 14 ), new RGB( 85, 170, 64 ), () -> IconManager.getIcon( IconKey.ColorGreen ) ),
    TURQUOISE( "Turquoise", new RGB( 0, 127, 95 ), new RGB( 39, 199, 158 ), () -> IconManager.getIcon( IconKey.ColorTurquoise ) ),
    BLUE( "Blue", new RGB( 67, 97, 238 ), new RGB( 78, 150, 216 ), () -> IconManager.getIcon( IconKey.ColorBlue ) ),
    VIOLET( "Violet", new RGB( 94, 84, 142 ), new RGB( 163, 132, 229 ), () -> IconManager.getIcon( IconKey.ColorViolet ) ),
    PURPLE( "Purple", new RGB( 177, 49, 205 ), new RGB( 228, 108, 255 ), () -> IconManager.getIcon( IconKey.ColorPurple ) ),
    PINK( "Pink", new RGB( 204, 16, 177 ), new RGB( 242, 85, 179 ), () -> IconManager.getIcon( IconKey.ColorPink ) ),
    GREY( "Grey", new RGB( 153, 153, 153 ), new RGB( 170, 170, 170 ), () -> IconManager.getIcon( IconKey.ColorGrey ) );

    private String description;
    private RGB lightModeRGB;
    private RGB darkModeRGB;
    /**
     * The icon is fetched through this supplier on each getIcon call, not when the enum loads.
     */
    private Supplier iconSupplier;

    ColorPreset( String description, RGB lightModeRGB, RGB darkModeRGB, Supplier iconSupplier)
    {
        this.description = description;
        this.lightModeRGB = lightModeRGB;
        this.darkModeRGB = darkModeRGB;
        this.iconSupplier = iconSupplier;
    }

    @Override
    public RGB getRGB()
    {
    	if (ThemeManager.INSTANCE.isDarkMode()) return darkModeRGB;
        else return lightModeRGB;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public Image getIcon()
    {
        return (Image) iconSupplier.get();
    }

    @Override
    public boolean isPreset()
    {
        return true;
    }

    @Override
    public Map toMap()
    {
        Map map = new HashMap<>();
        // Only the constant name is stored, so renaming a constant makes older maps fail in
        // ColorOption.fromMap, which looks it up with valueOf.
        map.put( "preset", this.name() );
        return map;
    }

    /**
     * Compares against each preset's RGB for the current theme in declaration order, so the first
     * match wins. For example, RGB 153,153,153 gives GREY in light mode but null in dark mode,
     * where GREY is 170,170,170.
     */
    public static ColorPreset getMatchingPresetForColor( RGB rgb )
    {
    	for ( ColorPreset preset : values() )
		{
			if (preset.getRGB().equals( rgb )) return preset;
		}

    	// No matching color
    	return null;
    }
}
