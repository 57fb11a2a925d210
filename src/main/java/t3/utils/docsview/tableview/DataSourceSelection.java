package t3.utils.docsview.tableview;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.utils.at.TableSelection;
import t3.utils.at.TablePositionResolver;
import t3.utils.at.TableColumnItem;

/**
 * Immutable value type. A column index of -1 means no column.
 */
public class DataSourceSelection {

    private final ImmutableList< Integer > rowIndices;
    private final int columnIndex;

    /**
     * Constructs a new storage for the selected row indices and column index.
     *
     * @param rowIndices the indices of the selected rows
     * @param columnIndex the index of the selected column
     */
    public DataSourceSelection( Collection< Integer > rowIndices, int columnIndex ) {
        // The indices are copied, so later changes to the caller's collection are not seen.
        // Guava's ImmutableList rejects null elements with a NullPointerException.
        this.rowIndices = ImmutableList.copyOf( rowIndices );
        this.columnIndex = columnIndex;
    }

    /**
     * Returns the current column index
     *
     * @return the current column index
     */
    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Returns the currently selected row indices
     *
     * @return the currently selected row indices
     */
    public List< Integer > getRowIndices() {
        // Each call returns a new mutable list, so editing it never changes this selection.
        return Lists.newArrayList( rowIndices );
    }

    @Override
    public String toString() {
        return "DataSourceSelection{" +
                "rowIndices=" + rowIndices +
                ", columnIndex=" + columnIndex +
                '}';
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }
        DataSourceSelection ts = (DataSourceSelection) o;
        // List equality depends on order, so rows [1, 2] and [2, 1] are different selections.
        if ( !Objects.equals( rowIndices, ts.rowIndices ) ) {
            return false;
        }
        return columnIndex == ts.columnIndex;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Row order affects the hash.
        return 31 * rowIndices.hashCode() + columnIndex;
    }

    /**
     * Returns a new instance of {@code DataSourceSelection} with the specified column index and existing row indices
     * copied in.
     *
     * @param columnIndex the column index
     * @return a new {@code DataSourceSelection} instance for further usage
     */
    public DataSourceSelection withColumnIndex( int columnIndex ) {
        return new DataSourceSelection( this.rowIndices, columnIndex );
    }

    /**
     * Returns a new instance of {@code DataSourceSelection} with the specified row indices and existing column
     * index copied in.
     *
     * @param rowIndices the row indices
     * @return a new {@code DataSourceSelection} instance for further usage
     */
    public DataSourceSelection withRowIndices( Collection< Integer > rowIndices ) {
        return new DataSourceSelection( rowIndices, this.columnIndex );
    }

    /**
     * Constructs and returns an empty {@code DataSourceSelection}. Its {@link #getColumnIndex()} call will return
     * {@code -1}, and its {@link #getRowIndices()} call will return an empty {@link List} instance.
     *
     * @return an empty {@code DataSourceSelection} instance
     */
    public static DataSourceSelection empty() {
        return new DataSourceSelection( Lists.newArrayList(), -1 );
    }

    /**
     * Constructs and returns a new instance of {@code DataSourceSelection} from the supplied {@link TablePositionResolver}
     * and {@link TableSelection}. If the selection has no column, {@link #getColumnIndex()} will return {@code -1};
     * rows that resolve to a negative index are left out.
     *
     * @param transfer the {@link TablePositionResolver} that resolves the indices
     * @param mostRecentClipboardContents the selection to convert
     * @return the created {@code DataSourceSelection} instance
     */
    public static DataSourceSelection fromTransfer( TablePositionResolver transfer, TableSelection mostRecentClipboardContents ) {
        // A column the model cannot resolve keeps whatever index columnIndexOf returns. Only row
        // indices are filtered for negatives.
        int index = mostRecentClipboardContents.getColumn()
                .map( transfer::columnIndexOf )
                .orElse( -1 );
        List< Integer > rows = mostRecentClipboardContents.getRows()
                .stream()
                .map( transfer::rowIndexOf )
                .filter( i -> i >= 0 )
                .collect( Collectors.toList() );

        return new DataSourceSelection( rows, index );
    }

    /**
     * Converts the contents of this instance into a type of {@link TableSelection}. Row indices that the model
     * cannot resolve are left out.
     *
     * @param transfer the {@link TablePositionResolver} that resolves the indices
     * @return the created {@link TableSelection} for further usage
     */
    public TableSelection toTransfer( TablePositionResolver transfer ) {
        // A column index of -1 is passed to columnAt as is, and an unresolved column becomes null.
        TableColumnItem column = transfer.columnAt(
                getColumnIndex() )
                .orElse( null );
        // Dropping unresolved rows shortens the list, so positions no longer line up with
        // getRowIndices.
        List< String > rows = getRowIndices().stream()
                .map( i -> transfer.rowAt( i ).orElse( null ) )
                .filter( Objects::nonNull )
                .collect( Collectors.toList() );
        return new TableSelection( rows, column );
    }

    /**
     * Returns a new {@code DataSourceSelection} instance that contains the supplied row index
     * and column index values
     *
     * @param rowIndex the row index to be contained in the instance
     * @param columnIndex the column index to be contained in the instance
     * @return the created {@code DataSourceSelection} for further use
     */
    public static DataSourceSelection ofSingleRow( int rowIndex, int columnIndex ) {
        return new DataSourceSelection( Lists.newArrayList( rowIndex ), columnIndex );
    }
}
