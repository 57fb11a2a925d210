package t3.utils.export.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.eldanex.gui.schema.CheckState;

/**
 * The CSV field tree built from a scanned document: ticking fields sets their parents' states and
 * reports the tree to the panel's listener.
 */
class FieldTreePanelTest
{
    private Display display;
    private Shell shell;
    private final AtomicReference<Object> reported = new AtomicReference<>();
    private FieldTreePanel panel;

    @BeforeEach
    void open()
    {
        display = Display.getDefault();
        shell = new Shell( display );
        shell.setLayout( new GridLayout() );
        // Only the fifth argument has an effect here: it stores whatever the panel reports, so the
        // tests can read it back. The other callbacks do nothing or return fixed values.
        panel = new FieldTreePanel( shell, null, () -> null, m -> { }, reported::set, () -> 1, null );
        // The document has address with city and zip under it, plus name beside it. Paths below
        // are dot-joined names from the root.
        Document2 document = new Document2();
        ObjectField address = new ObjectField( "address" );
        address.addField( new DocumentField( "city", FieldType.STRING ) );
        address.addField( new DocumentField( "zip", FieldType.STRING ) );
        document.addField( address );
        document.addField( new DocumentField( "name", FieldType.STRING ) );
        panel.showDocument( document );
    }

    @AfterEach
    void close()
    {
        shell.dispose();
    }

    @Test
    void tickingOneChildMakesTheParentPartialAndBothMakeItChecked()
    {
        TreeEntry address = panel.rootNode.getByPath( "address" );
        TreeEntry city = panel.rootNode.getByPath( "address.city" );
        TreeEntry zip = panel.rootNode.getByPath( "address.zip" );

        // The state is set on the entry first and then propagated. The parent's state comes from
        // its children, so one of two ticked children gives PARTIALLY_CHECKED.
        city.setCheckState( CheckState.CHECKED );
        panel.propagateCheck( city, CheckState.CHECKED );
        assertEquals( CheckState.PARTIALLY_CHECKED, address.getCheckState() );

        zip.setCheckState( CheckState.CHECKED );
        panel.propagateCheck( zip, CheckState.CHECKED );
        assertEquals( CheckState.CHECKED, address.getCheckState() );
        // The root stays partial because name is still unticked.
        assertEquals( CheckState.PARTIALLY_CHECKED, panel.rootNode.getCheckState() );
    }

    @Test
    void selectAllTicksEveryFieldAndReportsTheTree()
    {
        // Clearing first means the assertSame below passes only if checkAll itself reported the
        // tree.
        reported.set( null );
        panel.checkAll( true );

        // This count depends on the document built in open(), so changing its fields changes this
        // number.
        assertEquals( 3, panel.rootNode.getCheckedDescendants().size() );
        assertSame( panel.rootNode, reported.get() );
    }
}
