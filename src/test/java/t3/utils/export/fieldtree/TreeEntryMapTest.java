package t3.utils.export.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.eldanex.gui.schema.CheckState;

/**
 * A saved field selection comes back from its map as the same kind of tree, with the same paths,
 * check states and, for SQL, column names.
 */
class TreeEntryMapTest
{
    @Test
    void csvSelectionIsRestoredFromItsMap()
    {
        // The root has an empty name, so paths start at its children, for example "address.city".
        CsvFieldTreeEntry root = new CsvFieldTreeEntry( "" );
        CsvFieldTreeEntry address = new CsvFieldTreeEntry( "address" );
        root.addChild( address );
        // The true flag is read back through isCustom(), so it has to survive the map round trip.
        CsvFieldTreeEntry city = new CsvFieldTreeEntry( "city", true );
        city.setCheckState( CheckState.CHECKED );
        address.addChild( city );
        address.addChild( new CsvFieldTreeEntry( "zip" ) );

        // fromMap chooses the class from the map's "type" value, so the restored root has to be a
        // CsvFieldTreeEntry again.
        TreeEntry restored = TreeEntry.fromMap( root.toMap() );

        assertInstanceOf( CsvFieldTreeEntry.class, restored );
        assertEquals( CheckState.CHECKED, restored.getByPath( "address.city" ).getCheckState() );
        assertEquals( true, restored.getByPath( "address.city" ).isCustom() );
        // An entry that was never ticked comes back UNCHECKED.
        assertEquals( CheckState.UNCHECKED, restored.getByPath( "address.zip" ).getCheckState() );
    }

    @Test
    void sqlSelectionIsRestoredAsFieldNodesWithTheirColumns()
    {
        // A FieldNode with a null field serves as the root.
        FieldNode root = new FieldNode( null );
        FieldNode name = new FieldNode( new DocumentField( "name", FieldType.STRING ) );
        name.setColumnName( "customer_name" );
        name.setCheckState( CheckState.CHECKED );
        root.addChild( name );

        TreeEntry restored = TreeEntry.fromMap( root.toMap() );

        assertInstanceOf( FieldNode.class, restored );
        FieldNode node = (FieldNode) restored.getByPath( "name" );
        assertEquals( "customer_name", node.getColumnName() );
        assertEquals( CheckState.CHECKED, node.getCheckState() );
    }

    @Test
    void unknownTypeGivesNull()
    {
        // An unrecognised type gives null rather than an exception, so callers have to handle
        // null.
        assertNull( TreeEntry.fromMap( Map.of( "type", "XmlFieldTreeEntry" ) ) );
    }
}
