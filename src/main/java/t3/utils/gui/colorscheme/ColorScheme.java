/*
 * Maps each colorable to a color option, plus a switch that turns all coloring off. Two factories
 * build defaults, one for document field types and one for editor token types. Both use linked
 * maps, so entries keep their insertion order. Lookups fall back to NONE for any colorable not in
 * the map. toMap and fromMap convert to and from nested plain maps and lists, storing each entry
 * as a colorable map paired with an option map.
 */
package t3.utils.gui.colorscheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.utils.document.FieldType;

public class ColorScheme
{
    private boolean colorsEnabled;
    /**
     * The constructor stores the given map itself, so later changes by the caller show up here;
     * equals and hashCode read its contents.
     */
    private final Map colorMap;

    public ColorScheme( boolean colorsEnabled, Map colorMap )
    {
        this.colorsEnabled = colorsEnabled;
        this.colorMap = colorMap;
    }

    public static ColorScheme defaultForFieldTypes()
    {
        Map colorMap = new LinkedHashMap<>();

        // Each selectable type is first mapped to NONE, and the puts below only replace values. A
        // LinkedHashMap keeps a replaced key at its first position, so order follows
        // getSelectableTypes. A listed type that is not selectable is appended after them.
        FieldType[] selectableTypes = FieldType.getSelectableTypes();
        for (FieldType type : selectableTypes)
        {
        	colorMap.put( type, ColorPreset.NONE );
        }

        // Override defaults
        colorMap.put( FieldType.ARRAY, ColorPreset.BROWN );
        colorMap.put( FieldType.BOOLEAN, ColorPreset.PINK );
        colorMap.put( FieldType.NUMBER_DECIMAL, ColorPreset.PURPLE );
        colorMap.put( FieldType.NUMBER, ColorPreset.RED );
        colorMap.put( FieldType.NUMBER_INT, ColorPreset.BLUE);
        colorMap.put( FieldType.NUMBER_LONG, ColorPreset.VIOLET);
        colorMap.put( FieldType.OBJECT, ColorPreset.TURQUOISE );
        colorMap.put( FieldType.STRING, ColorPreset.GREEN );

        boolean colorsEnabledByDefault = true;
        return new ColorScheme( colorsEnabledByDefault, colorMap );
    }

    public static ColorScheme defaultForEditorTypes()
    {
        Map colorMap = new LinkedHashMap<>();

        colorMap.put( EditorFieldType.IDENTIFIER, ColorPreset.NONE );
        colorMap.put( EditorFieldType.NUMBER, ColorPreset.BLUE);
        colorMap.put( EditorFieldType.STRING, ColorPreset.GREEN );
        colorMap.put( EditorFieldType.KEYWORD, ColorPreset.PINK );
        colorMap.put( EditorFieldType.PUNCTUATION, ColorPreset.NONE );
        colorMap.put( EditorFieldType.COMMENT, ColorPreset.GREY );

        boolean colorsEnabledByDefault = true;
        return new ColorScheme( colorsEnabledByDefault, colorMap );
    }

    public ColorOption getOption( Colorable type )
    {
        // Falls back to NONE for colorables missing from the map and ignores the enabled switch.
        return (ColorOption)colorMap.getOrDefault( type, ColorPreset.NONE );
    }

    public ColorOption getOptionIfEnabled( Colorable type )
    {
        // When coloring is off, every colorable reads as NONE whatever the map holds.
        if (colorsEnabled)
        {
            return (ColorOption)colorMap.getOrDefault( type, ColorPreset.NONE );
        }
        else
        {
            return ColorPreset.NONE;
        }
    }

    public boolean isColorsEnabled()
    {
        return colorsEnabled;
    }

    public void setColorsEnabled( boolean colorsEnabled )
    {
        this.colorsEnabled = colorsEnabled;
    }

    public Map toMap()
    {
        Map map = new HashMap<>();

        map.put( "colorsEnabled", colorsEnabled );

        List colorDefinitions = new ArrayList<>();
        Set<Map.Entry> colorMapEntries = colorMap.entrySet();
        for (Map.Entry entry : colorMapEntries)
        {
            Map definition = new HashMap<>();
            definition.put( "colorable", ((Colorable)entry.getKey()).toMap() );
            definition.put( "colorOption", ((ColorOption)entry.getValue()).toMap() );

            colorDefinitions.add( definition );
        }
        map.put( "colorDefinitions", colorDefinitions );

        return map;
    }

    public static ColorScheme fromMap( Map map )
    {
        Map colorMap = new LinkedHashMap<>();

        // Entries are re-added in list order; a colorable appearing twice keeps the later option.
        List<Map> definitions = (List)map.get( "colorDefinitions" );
        for (Map definition : definitions)
        {
            colorMap.put( Colorable.fromMap( (Map)definition.get( "colorable" ) ), ColorOption.fromMap( (Map)definition.get( "colorOption" ) ) );
        }

        // A missing colorsEnabled entry makes this unboxing throw NullPointerException.
        boolean colorsEnabled = (Boolean)map.get( "colorsEnabled" );

        return new ColorScheme( colorsEnabled, colorMap );
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ColorScheme that = (ColorScheme) o;
        return colorsEnabled == that.colorsEnabled && colorMap.equals(that.colorMap);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash( colorsEnabled, colorMap );
    }
}
