/*
 * Lists the editor's token kinds that can be colored, each with a display label.
 */
package t3.utils.gui.colorscheme;

import java.util.HashMap;
import java.util.Map;

public enum EditorFieldType implements Colorable
{
    NUMBER( "Number" ),
    STRING( "String" ),
    PUNCTUATION( "Punctuation" ),
    KEYWORD( "Keyword" ),
    COMMENT( "Comment" ),
    IDENTIFIER( "Identifier" );

    private final String description;

    EditorFieldType( String description )
    {
        this.description = description;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public Map toMap()
    {
        Map map = new HashMap<>();

        // Colorable.fromMap matches the editorFieldType tag to pick this enum, and passes the name
        // to valueOf.
        map.put( "type", "editorFieldType" );
        map.put( "value", this.name() );

        return map;
    }
}
