package t3.utils.export.fieldtree;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.CustomCheckboxTreeViewer;
import app.utils.gui.EditorActivationStrategy;
import app.veltavio.SqlFormat;
import t3.eldanex.gui.schema.CheckState;
import t3.utils.docsview.tableview.SortOrder;
import t3.utils.export.node.ExportNode;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.WidgetFactory;

/**
 * Field tree for SQL export: each scanned field is a FieldNode with its SQL column, shown with the
 * column name (editable on leaves) and the column type in the panel's SQL dialect.
 */
public class ColumnMappingPanel extends AbstractFieldTreePanel
{
    /** The dialect the column types are shown in. */
    SqlFormat sqlDialect;

    private final Comparator<TreeEntry> byName = ( a, b ) -> {
        if ( a.isCustom() != b.isCustom() )
            return a.isCustom() ? 1 : -1;
        return a.getFieldName().compareToIgnoreCase( b.getFieldName() );
    };

    private final Comparator<TreeEntry> byNameDescending = ( a, b ) -> {
        if ( a.isCustom() != b.isCustom() )
            return a.isCustom() ? 1 : -1;
        return b.getFieldName().compareToIgnoreCase( a.getFieldName() );
    };

    private final Comparator<TreeEntry> byScanOrder = ( a, b ) -> {
        if ( a.isCustom() != b.isCustom() )
            return a.isCustom() ? 1 : -1;
        return Integer.compare( scanIndex( a ), scanIndex( b ) );
    };

    /** The entry's place among the fields of its parent in the scanned document. */
    private static int scanIndex( TreeEntry entry )
    {
        DocumentField field = ( (FieldNode) entry ).getDocumentField();
        return field.getParent() == null ? -1 : field.getParent().getFields().indexOf( field );
    }

    public ColumnMappingPanel( Composite parent, ExportNode source, Supplier connectionSupplier, Consumer onScanDone,
                               Consumer onCheckedChanged, Supplier unitNumberSupplier, Runnable changeScanAction,
                               SqlFormat sqlDialect )
    {
        super( parent, source, connectionSupplier, onScanDone, onCheckedChanged, unitNumberSupplier, changeScanAction );
        this.sqlDialect = sqlDialect;
    }

    @Override
    protected CheckboxTreeViewer createTree( Composite parent )
    {
        Composite tableComp = new Composite( parent, SWT.NONE );
        tableComp.setLayoutData( GridDataBuilder.create().grab( true, true ).align( SWT.FILL, SWT.FILL ).hint( SWT.DEFAULT, 265 ).build() );
        Tree tree = WidgetFactory.CHECKBOX_TREE.create( tableComp );
        TreeColumnLayout layout = new TreeColumnLayout();
        tableComp.setLayout( layout );

        CheckboxTreeViewer viewer = new CustomCheckboxTreeViewer( tree );
        TreeViewerEditor.create( viewer, new EditorActivationStrategy( viewer ), 40 );
        viewer.setContentProvider( new FieldTreeContentProvider( this ) );
        viewer.addFilter( new CheckedOnlyFilter( this ) );

        TreeViewerColumn fieldCol = column( viewer, layout, "Field", 3 );
        fieldCol.setLabelProvider( new FieldTreeLabelProvider( this ) );
        TreeViewerColumn nameCol = column( viewer, layout, "Column name", 2 );
        nameCol.setLabelProvider( new FieldNameLabelProvider( this ) );
        nameCol.setEditingSupport( new ColumnNameEditingSupport( this, viewer, viewer ) );
        TreeViewerColumn typeCol = column( viewer, layout, "Column type", 2 );
        typeCol.setLabelProvider( new ColumnTypeLabelProvider( this ) );

        viewer.addCheckStateListener( event -> {
            TreeEntry item = (TreeEntry) event.getElement();
            item.setCheckState( event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED );
            propagateCheck( item, item.getCheckState() );
            onCheckedChanged.accept( rootNode );
        } );
        viewer.addSelectionChangedListener( e -> refreshToolbar() );
        return viewer;
    }

    private static TreeViewerColumn column( CheckboxTreeViewer viewer, TreeColumnLayout layout, String title, int weight )
    {
        TreeViewerColumn col = new TreeViewerColumn( viewer, SWT.NONE );
        TreeColumn column = col.getColumn();
        column.setText( title );
        layout.setColumnData( column, new ColumnWeightData( weight ) );
        return col;
    }

    @Override
    protected void showDocument( Document2 document )
    {
        this.document = document;
        FieldNode root = new FieldNode( null );
        for ( DocumentField field : document.getFields() )
        {
            root.addChild( toNode( field ) );
        }
        updateNode( root );
    }

    private static FieldNode toNode( DocumentField field )
    {
        FieldNode node = new FieldNode( field );
        for ( DocumentField child : field.getFields() )
        {
            node.addChild( toNode( child ) );
        }
        return node;
    }

    @Override
    protected void updateNode( TreeEntry root )
    {
        fieldTree.setInput( root.getChildren().toArray( new FieldNode[0] ) );
        for ( TreeEntry leaf : (List<TreeEntry>) root.getLeaves() )
        {
            propagateCheck( leaf, leaf.getCheckState() );
        }
        fieldTree.getTree().redraw();
        rootNode = root;
        onCheckedChanged.accept( rootNode );
    }

    @Override
    protected void addCustomField()
    {
        IStructuredSelection selection = fieldTree.getStructuredSelection();
        TreeEntry parent = selection.isEmpty() ? rootNode : (TreeEntry) selection.getFirstElement();
        // Sibling names must be unique, so the new field takes the first free "newField" name.
        String name = "newField";
        for ( int i = 2; parent.getChild( name ) != null; i++ )
        {
            name = "newField" + i;
        }
        FieldNode newItem = new FieldNode( new DocumentField( name, FieldType.UNKNOWN ), true );
        newItem.setCheckState( CheckState.CHECKED );
        parent.addChild( newItem );
        TreePath[] paths = fieldTree.getExpandedTreePaths();
        updateNode( rootNode );
        fieldTree.setExpandedTreePaths( paths );
        // The column name cell is edited first; the field keeps its generated name.
        fieldTree.editElement( newItem, 1 );
    }

    @Override
    protected void removeCustomField()
    {
        for ( Iterator it = fieldTree.getStructuredSelection().iterator(); it.hasNext(); )
        {
            TreeEntry entry = (TreeEntry) it.next();
            if ( entry.isCustom() )
                entry.removeFromParent();
        }
        TreePath[] paths = fieldTree.getExpandedTreePaths();
        updateNode( rootNode );
        fieldTree.setExpandedTreePaths( paths );
    }

    @Override
    protected void applySort( SortOrder sort )
    {
        // Natural puts the fields back in the scan order; custom fields always go last.
        if ( sort == SortOrder.Ascending )
            ( (FieldNode) rootNode ).sortChildren( byName );
        else if ( sort == SortOrder.Descending )
            ( (FieldNode) rootNode ).sortChildren( byNameDescending );
        else if ( sort == SortOrder.Natural )
            ( (FieldNode) rootNode ).sortChildren( byScanOrder );
        updateNode( rootNode );
    }
}
