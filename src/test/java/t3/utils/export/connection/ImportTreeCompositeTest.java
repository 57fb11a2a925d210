package t3.utils.export.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.utils.CheckStates;

/**
 * Unticking one collection of the import tree grays its database and tells the listeners;
 * unticking the database unticks all its collections.
 */
class ImportTreeCompositeTest
{
    private final Shell shell = new Shell( Display.getDefault() );

    @AfterEach
    void close()
    {
        shell.dispose();
    }

    private static void clickCheck( Tree tree, TreeItem item, boolean checked )
    {
        item.setChecked( checked );
        Event event = new Event();
        event.item = item;
        event.detail = SWT.CHECK;
        tree.notifyListeners( SWT.Selection, event );
    }

    @Test
    void checkChangesCascadeBetweenDatabaseAndCollections()
    {
        ContainerNode db = new ContainerNode( "shop" );
        LeafNode orders = new LeafNode( "orders", db, false );
        LeafNode users = new LeafNode( "users", db, false );
        ImportTreeComposite composite = ImportTreeComposite.create( shell, List.of( db ) );
        AtomicReference<ImportNode> changed = new AtomicReference<>();
        composite.addListener( changed::set );
        composite.expandAll();
        Tree tree = (Tree) composite.viewer.getControl();
        TreeItem dbItem = tree.getItem( 0 );

        // Children are sorted by base name: orders, users.
        clickCheck( tree, dbItem.getItem( 0 ), false );
        assertEquals( CheckStates.UNCHECKED, orders.isChecked() );
        assertEquals( CheckStates.GRAYED, db.isChecked() );
        assertSame( orders, changed.get() );

        clickCheck( tree, dbItem, false );
        assertEquals( CheckStates.UNCHECKED, db.isChecked() );
        assertEquals( CheckStates.UNCHECKED, users.isChecked() );
    }
}
