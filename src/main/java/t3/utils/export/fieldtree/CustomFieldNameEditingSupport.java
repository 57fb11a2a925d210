package t3.utils.export.fieldtree;

import java.util.Objects;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the names of custom fields in the CSV field tree. A new custom field starts with an empty
 * name; NewFieldEditorListener drops it if editing is cancelled without a name.
 */
class CustomFieldNameEditingSupport extends EditingSupport
{
    final FieldTreePanel model;
    final CheckboxTreeViewer viewer;
    final Composite tableComp;

    CustomFieldNameEditingSupport( FieldTreePanel model, ColumnViewer columnViewer, CheckboxTreeViewer viewer, Composite tableComp )
    {
        super( columnViewer );
        this.model = model;
        this.viewer = viewer;
        this.tableComp = tableComp;
    }

    @Override
    protected CellEditor getCellEditor( Object element )
    {
        // The panel is flagged as editing until the cancel listener or setValue clears it.
        model.editing = true;
        TreeNameCellEditor editor = new TreeNameCellEditor( model, viewer.getTree() );
        editor.addListener( new NewFieldEditorListener( this, element ) );
        return editor;
    }

    @Override
    protected boolean canEdit( Object element )
    {
        // Only custom fields can be renamed; the scanned fields keep their document names.
        return ( (TreeEntry) element ).isCustom();
    }

    @Override
    protected Object getValue( Object element )
    {
        return ( (TreeEntry) element ).getFieldName();
    }

    @Override
    protected void setValue( Object element, Object value )
    {
        TreeEntry entry = (TreeEntry) element;
        String name = Objects.toString( value, "" ).trim();
        TreeEntry parent = entry.getParent();
        // Sibling names must stay unique, as TreeEntry.addChild requires; an empty or taken name
        // is left to the cancel path, which drops an unnamed new entry.
        if ( name.isEmpty() || ( parent != null && parent.getChild( name ) != null && parent.getChild( name ) != entry ) )
        {
            return;
        }
        entry.setFieldName( name );
        model.editing = false;
        model.updateNode( model.rootNode );
        model.onCheckedChanged.accept( model.rootNode );
    }
}
