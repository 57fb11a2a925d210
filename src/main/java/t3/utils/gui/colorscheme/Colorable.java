/*
 * Marks anything a color can be assigned to. fromMap reads the type tag to choose which enum to
 * look up by name, and returns null for an unknown tag.
 */
package t3.utils.gui.colorscheme;

import java.util.Map;

import app.utils.document.FieldType;

public interface Colorable
{
    String getDescription();
    Map toMap();

    static Colorable fromMap( Map map )
    {
    	String type = (String) map.get( "type" );
    	String value = (String) map.get( "value" );

    	if (type.equals( "bsonFieldType" ))
    	{
    		return FieldType.valueOf( value );
    	}
    	else if (type.equals( "editorFieldType" ))
    	{
    		return EditorFieldType.valueOf( value );
    	}
    	else return null;
    }

}
