/*
 * Holds one table's sort, view state, read-only, hide-empty, pinned-column, hidden-id and
 * selection settings. Each with method returns a changed copy made by copySettings and leaves the
 * receiver unchanged. setSelection and the set returned by getHiddenIds change an instance in
 * place. Copies share the state and selection objects, while hiddenIds is copied into each copy's
 * own set.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import app.utils.docsview.DocsTableViewState;

public class TableViewSettings {

    /**
     * These defaults (data column, natural order, no sort text) are what withDefaultSort restores.
     */
    private SortColumn sortColumn = SortColumn.Data;
    private String sortText = null;
    private SortOrder sortOrder = SortOrder.Natural;
    private DocsTableViewState state = new DocsTableViewState();
    private boolean readOnly = false;
    private boolean hideEmpty = false;
    private ImmutableSet< String > pinnedColumns = ImmutableSet.of();
    /**
     * Keeps insertion order, and the final reference means copies refill their own set rather than
     * share this one.
     */
    private final Set< String > hiddenIds = new LinkedHashSet<>();
    private DataSourceSelection selection = null;

    public SortColumn getSortColumn() {
        return sortColumn;
    }

    public String getSortText() {
        return sortText;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public DocsTableViewState getState() {
        return state;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isHideEmpty() {
        return hideEmpty;
    }

    public ImmutableSet< String > getPinnedColumns() {
        return pinnedColumns;
    }

    /**
     * Duplicates collapse, and later changes to the passed collection do not reach the copy.
     */
    public TableViewSettings withPinnedColumns( Collection< String > pinnedColumns ) {
        TableViewSettings out = copySettings();
        out.pinnedColumns = ImmutableSet.copyOf( pinnedColumns );
        return out;
    }

    public TableViewSettings withSort( SortColumn sortColumn, String sortText, SortOrder sortOrder ) {
        TableViewSettings out = copySettings();
        out.sortColumn = sortColumn;
        out.sortText = sortText;
        out.sortOrder = sortOrder;
        return out;
    }

    /**
     * Copies every field one by one; a field added to the class must also be copied here, or each
     * with method resets it to its default.
     */
    private TableViewSettings copySettings() {
        TableViewSettings out = new TableViewSettings();
        out.sortColumn = this.sortColumn;
        out.sortOrder = this.sortOrder;
        out.sortText = this.sortText;
        out.selection = this.selection;
        out.state = this.state;
        out.readOnly = this.readOnly;
        out.pinnedColumns = this.pinnedColumns;
        out.hideEmpty = this.hideEmpty;
        out.hiddenIds.clear();
        out.hiddenIds.addAll( this.hiddenIds );
        return out;
    }

    public TableViewSettings withHideEmpty( boolean hideEmpty ) {
        TableViewSettings out = copySettings();
        out.hideEmpty = hideEmpty;
        return out;
    }

    public TableViewSettings withState( DocsTableViewState state ) {
        TableViewSettings out = copySettings();
        out.state = state;
        return out;
    }

    public TableViewSettings withReadOnly( boolean readOnly ) {
        TableViewSettings out = copySettings();
        out.readOnly = readOnly;
        return out;
    }

    /**
     * The ids are copied, so the caller's set stays separate from the settings.
     */
    public TableViewSettings withHiddenIds( Set< String > ids ) {
        TableViewSettings out = copySettings();
        out.hiddenIds.clear();
        out.hiddenIds.addAll( ids );
        return out;
    }

    public TableViewSettings withDefaultSort() {
        return withSort( SortColumn.Data, null, SortOrder.Natural );
    }

    public TableViewSettings withNoHiddenIds() {
        return withHiddenIds( Sets.newHashSet() );
    }

    /**
     * Returns the live set, not a copy, so changing it changes these settings directly.
     */
    public Set< String > getHiddenIds() {
        return hiddenIds;
    }

    public Optional< DataSourceSelection > getSelection() {
        return Optional.ofNullable( selection );
    }

    /**
     * Changes this instance only; copies made earlier keep the selection they had.
     */
    public void setSelection( DataSourceSelection selection ) {
        this.selection = selection;
    }
}
