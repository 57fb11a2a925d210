package app.utils.docsview;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.XStreamFactory;
import t3.utils.docsview.tableview.ColumnDefinition;
import t3.utils.docsview.tableview.DocsViewNode;

/**
 * Saved table view state: the column order and, per column (level path and column type), whether
 * it is hidden, its width, its index and per level whether embedded fields are shown. Columns
 * still in their default state are not written.
 */
public class DocsTableViewState implements ViewState {

    static {
        // Paths are read back through their own factories, so a column's state is found after a restart.
        XStreamFactory.configure(ViewLevelPath::registerConverters);
    }

    /** Width given to a column that has none stored. */
    public static final int DEFAULT_COLUMN_WIDTH = 100;

    ColumnOrder columnOrder;
    /**
     * LinkedHashMap keeps columns in the order they were first seen, and the XML lists them in
     * that order.
     */
    Map<ColumnKey, ColumnState> columnStates = new LinkedHashMap<>();
    int defaultColumnWidth = DEFAULT_COLUMN_WIDTH;

    /**
     * State of one column; the level states say, per nested level, whether embedded fields show.
     */
    public static class ColumnState {
        /**
         * Fixed when the state is made. A reset returns to this width, and isDefault compares
         * against it.
         */
        final int defaultWidth;
        Boolean isHidden = Boolean.FALSE;
        Integer width;
        Integer columnIndex;
        Map<ViewLevelPath, LevelState> levelStates = new LinkedHashMap<>();

        ColumnState(int defaultWidth) {
            this.defaultWidth = defaultWidth;
            // Starts at the default width, so a new state counts as default until something
            // changes it.
            this.width = defaultWidth;
        }

        boolean isDefault() {
            // width is checked for null before width == defaultWidth, because that comparison
            // unboxes the Integer.
            return !Boolean.TRUE.equals(isHidden) && (width == null || width == defaultWidth)
                    && columnIndex == null && levelStates.isEmpty();
        }
    }

    /**
     * State of one nested level of a column.
     */
    public static class LevelState {
        Boolean expandEmbeddedFields;
    }

    private static ColumnKey keyOf(ColumnDefinition column) {
        return new ColumnKey(column.getBasePath(), column.getSortColumn());
    }

    private ColumnState stateOf(ColumnDefinition column) {
        // Setters create the column's state on first use. Getters only look it up and fall back to
        // defaults, so reading never adds an entry.
        return columnStates.computeIfAbsent(keyOf(column), k -> new ColumnState(defaultColumnWidth));
    }

    public boolean containsColumn(DocsViewNode node, ColumnDefinition column) {
        return columnStates.containsKey(keyOf(column));
    }

    /**
     * Adds the column with default state unless it is known; a known column is kept as it is.
     */
    public void registerColumn(DocsViewNode node, ColumnDefinition column, boolean visible) {
        // A known column keeps everything it has stored, including hidden, whatever visible says
        // now.
        if (!columnStates.containsKey(keyOf(column))) {
            ColumnState state = new ColumnState(defaultColumnWidth);
            // A visible column gets FALSE rather than null, which still passes the default check.
            state.isHidden = !visible;
            columnStates.put(keyOf(column), state);
        }
    }

    public boolean isHidden(ColumnDefinition column) {
        ColumnState state = columnStates.get(keyOf(column));
        return state != null && Boolean.TRUE.equals(state.isHidden);
    }

    /**
     * A hidden column's header click restores it instead of sorting.
     */
    public boolean handlesHeaderClick(ColumnDefinition column) {
        return isHidden(column);
    }

    public boolean isPrimary(DocsViewNode node, ColumnDefinition column) {
        // Only the id columns are primary; the node plays no part.
        return column.isDocumentIdColumn() || column.isDefaultIdColumn();
    }

    /** Hides or shows the column. */
    public void setHidden(ColumnDefinition column, boolean hidden) {
        stateOf(column).isHidden = hidden;
    }

    /** The column's stored width, or the default width. */
    public int getColumnWidth(ColumnDefinition column) {
        ColumnState state = columnStates.get(keyOf(column));
        return state == null || state.width == null ? defaultColumnWidth : state.width;
    }

    public void setColumnWidth(ColumnDefinition column, int width) {
        stateOf(column).width = width;
    }

    /** The display position the column was moved to, or null for a column not moved. */
    public Integer getColumnIndex(ColumnDefinition column) {
        ColumnState state = columnStates.get(keyOf(column));
        return state == null ? null : state.columnIndex;
    }

    public void setColumnIndex(ColumnDefinition column, int index) {
        stateOf(column).columnIndex = index;
    }

    /**
     * A column shows embedded fields at a level when that level's state says so.
     */
    public boolean isShowingEmbeddedFields(DocsViewNode node, ColumnDefinition column) {
        ColumnState state = columnStates.get(keyOf(column));
        if (state == null) {
            return false;
        }
        // Level states are keyed by the node's field path, so each nested level of a column
        // decides for itself.
        LevelState level = state.levelStates.get(node.getFieldPath());
        return level != null && Boolean.TRUE.equals(level.expandEmbeddedFields);
    }

    /**
     * A column holds embedded fields when its path lies below the table's own level.
     */
    public boolean isEmbeddedFieldColumn(ColumnDefinition column) {
        return column.getBasePath() != null && column.getBasePath().hasParent();
    }

    public void showAllColumns() {
        // Only the hidden flags change; widths, positions and level states stay.
        columnStates.values().forEach(s -> s.isHidden = Boolean.FALSE);
    }

    public void clearColumnOverrides() {
        // Positions, level states and the column order are dropped; hidden flags and widths stay.
        columnStates.values().forEach(s -> {
            s.columnIndex = null;
            s.levelStates.clear();
        });
        columnOrder = null;
    }

    /** Forgets every column's state and the column order, as in a fresh state. */
    public void clear() {
        columnStates.clear();
        columnOrder = null;
    }

    public void resetColumnSizes() {
        // Each column returns to its own defaultWidth, which can differ from the current
        // defaultColumnWidth.
        columnStates.values().forEach(s -> s.width = s.defaultWidth);
    }

    @Override
    public String toXml() {
        return XStreamFactory.getXStream().toXML(this);
    }

    @Override
    public boolean isEmpty() {
        // A state that was changed and then set back to defaults counts as empty again.
        return columnOrder == null && columnStates.values().stream().allMatch(ColumnState::isDefault);
    }

    /**
     * A null, empty or unreadable source gives a fresh empty state.
     */
    public static DocsTableViewState parse(String source) {
        if (source == null || source.isEmpty()) {
            return new DocsTableViewState();
        }
        try {
            return (DocsTableViewState) XStreamFactory.getXStream().fromXML(source);
        } catch (Exception e) {
            return new DocsTableViewState();
        }
    }
}
