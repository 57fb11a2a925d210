/*
 * Edits an index key's sort order through a read-only combo box in a table. The choices are the
 * fixed ORDERS, filtered by the server version given at construction. The combo works with
 * positions into that filtered array. getValue turns a field's value into a position, and setValue
 * turns the chosen position back into an order description for the listener. The listener makes
 * the actual change before the row is refreshed.
 */
package t3.eldanex.gui.index.editing;

import java.util.Arrays;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import t3.eldanex.gui.index.common.IndexKeyType;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;

public class SortOrderEditingSupport extends EditingSupport
{
    /**
     * Master list in display order; availableOrders keeps this order when filtering.
     */
    private static final IndexKeyType[] ORDERS = new IndexKeyType[]{
    		IndexKeyType.ASCENDING, IndexKeyType.DESCENDING, 
    		IndexKeyType.HASHED, IndexKeyType.TEXT,
    		IndexKeyType.SPHERE_2D, IndexKeyType.D2, IndexKeyType.GEOHAYSTACK};

    /**
     * Combo items, getValue and setValue all index this array, so they agree only while it is not
     * refreshed in between.
     */
    private IndexKeyType[] availableOrders = new IndexKeyType[0];
    
    private final TableViewer viewer;
    private final BiConsumer<DocumentField, String> listener;
    private final ServerVersion context;

    public SortOrderEditingSupport(final TableViewer viewer, final BiConsumer<DocumentField, String> listener, final ServerVersion context)
    {
        super(viewer);
        
        this.viewer = viewer;
        this.context = context;
        this.listener = listener;
        
        refreshAvailableOrders();
    }
    
    // keeps only the orders the given server version supports
    public void refreshAvailableOrders()
    {
    	availableOrders = Arrays.stream(ORDERS)
    			.filter(order -> order.isAvailableInCurrentVersion(context))
    			.toArray(IndexKeyType[]::new);
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        return new ComboBoxCellEditor(
        		viewer.getTable(), 
        		Arrays.stream(availableOrders).map(IndexKeyType::getDescription).toArray(String[]::new), 
        		SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return true;
    }

    @Override
    protected Object getValue(Object element)
    {
        if (element instanceof DocumentField)
        {
            return indexOfValue(((DocumentField) element).getValue());
        }
        return 0;
    }
    
    // reverse lookup from an order's value to its position in the available orders
    private int indexOfValue(Object value)
    {
    	for (int i = 0; i < availableOrders.length; i++)
    	{
    		if (availableOrders[i].getValue().equals(value))
    		{
    			return i;
    		}
    	}
    	// unknown, default to the first entry
    	return 0;
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        if (element instanceof DocumentField)
        {
            final DocumentField orderField = (DocumentField) element;

            if (value instanceof Integer)
            {
                final Integer sort = (Integer) value;
                
                // The listener gets the description, not the value, of the order at the chosen
                // position.
                listener.accept(orderField, availableOrders[sort].getDescription());
                viewer.update(element, null);
            }
        }
    }
}
