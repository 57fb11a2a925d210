package t3.utils.export.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.veltavio.SqlFormat;
import t3.utils.docsview.tableview.SortOrder;

/**
 * The SQL export field tree lists the scanned fields in scan order, sorts them by name, and
 * shows the scan order again when natural order is picked.
 */
class ColumnMappingPanelTest
{
    private static List<String> names( TreeEntry root )
    {
        List<String> names = new ArrayList<>();
        for ( Object child : root.getChildren() )
        {
            names.add( ( (TreeEntry) child ).getFieldName() );
        }
        return names;
    }

    @Test
    void naturalOrderShowsTheScanOrderAfterASort()
    {
        Shell shell = new Shell( Display.getDefault() );
        try
        {
            shell.setLayout( new GridLayout() );
            ColumnMappingPanel panel = new ColumnMappingPanel( shell, null, () -> null, d -> { }, r -> { }, () -> 1, null,
                    SqlFormat.MYSQL );
            Document2 document = new Document2();
            document.addField( new DocumentField( "name", FieldType.STRING ) );
            document.addField( new DocumentField( "age", FieldType.NUMBER_INT ) );
            document.addField( new DocumentField( "city", FieldType.STRING ) );
            panel.showDocument( document );

            panel.sortBy( SortOrder.Ascending );
            assertEquals( List.of( "age", "city", "name" ), names( panel.rootNode ) );
            panel.sortBy( SortOrder.Natural );
            assertEquals( List.of( "name", "age", "city" ), names( panel.rootNode ) );
        }
        finally
        {
            shell.dispose();
        }
    }
}
