/*
 * Reads and writes the column-related part of a DocsTableViewState through XStream: an optional
 * column order plus one element per non-default column, each carrying its key, display settings
 * and per-level expansion flags. The reader accepts children in any order and falls back to
 * defaults for absent ones, which is what lets the writer omit null columnIndex and
 * expandEmbeddedFields entries and skip default columns entirely.
 */
package app.utils.docsview;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import app.utils.docsview.DocsTableViewState.ColumnState;
import app.utils.docsview.DocsTableViewState.LevelState;
import t3.utils.docsview.tableview.SortColumn;
import app.utils.DocsStateConverter;

public class DocsTableViewStateConverter implements DocsStateConverter<DocsTableViewState> {
    
    public static final Integer ONE = 1;

    protected DocsTableViewStateConverter() {}

    /**
     * Returns true when the node name is one this converter consumes, and false to let the caller
     * handle any other node; for a consumed ColumnState node, its children are read to the end.
     */
    @Override
    public boolean readColumnState(DocsTableViewState state, String activeColumnStateName, HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        
        if (activeColumnStateName.equals("currentColumnOrder")) {
            state.columnOrder = (ColumnOrder) context.convertAnother(state, ColumnOrder.class);
            return true;
        }
        else if (activeColumnStateName.equals("ColumnState")) {
            // Defaults used when the element lacks a child: the root path, the Data column type
            // and the state's default width.
            ViewLevelPath columnPath = ViewLevelPath.rootPath();
            SortColumn columnType = SortColumn.Data;
            ColumnState columnState = new ColumnState(state.defaultColumnWidth);
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                // Unrecognized child names fall through without being read, but the
                // moveDown/moveUp pair still keeps the reader balanced.
                switch (reader.getNodeName()) {
                case "path":
                    columnPath = (ViewLevelPath) context.convertAnother(state, ViewLevelPath.class);
                    break;
                case "type":
                    columnType = (SortColumn) context.convertAnother(state, SortColumn.class);
                    break;
                case "isHidden":
                    columnState.isHidden = (Boolean) context.convertAnother(state, Boolean.class);
                    break;
                case "width":
                    columnState.width = (Integer) context.convertAnother(state, Integer.class);
                    break;
                case "columnIndex":
                    columnState.columnIndex = (Integer) context.convertAnother(state, Integer.class);
                    break;
                // A nested element whose own children are walked here, so the inner loop ends at
                // the LevelState's last child.
                case "LevelState":
                    LevelState levelState = new LevelState();
                    ViewLevelPath levelPath = null;
                    while (reader.hasMoreChildren()) {
                        reader.moveDown();
                        switch (reader.getNodeName()) {
                        case "path":
                            levelPath = (ViewLevelPath) context.convertAnother(state, ViewLevelPath.class);
                            break;
                        case "expandEmbeddedFields":
                            levelState.expandEmbeddedFields = (Boolean) context.convertAnother(state, Boolean.class);
                            break;
                        }
                        reader.moveUp();
                    }
                    // If the LevelState had no path child, the entry is stored under a null key.
                    columnState.levelStates.put(levelPath, levelState);
                    break;
                }
                reader.moveUp();
            }
            // Stored under the path and type pair, so a later element with the same pair replaces
            // an earlier one.
            state.columnStates.put(new ColumnKey(columnPath, columnType), columnState);
            return true;
        }
        return false;
    }

    @Override
    public void writeColumnStates(DocsTableViewState state, HierarchicalStreamWriter writer, MarshallingContext context) {
        if (null != state.columnOrder) {
            writer.startNode("currentColumnOrder");
            context.convertAnother(state.columnOrder);
            writer.endNode();
        }

        for (Map.Entry<ColumnKey, ColumnState> colEntry : state.columnStates.entrySet()) {
            ColumnState columnState = colEntry.getValue();
            // Default columns produce no element, which limits the output to columns that were
            // changed.
            if (columnState.isDefault())
                continue;
            else {
                ColumnKey columnKey = colEntry.getKey();
                writer.startNode("ColumnState");
                writer.startNode("path");
                context.convertAnother(columnKey.path);
                writer.endNode();
                writer.startNode("type");
                context.convertAnother(columnKey.type);
                writer.endNode();
                writer.startNode("isHidden");
                context.convertAnother(columnState.isHidden);
                writer.endNode();
                writer.startNode("width");
                context.convertAnother(columnState.width);
                writer.endNode();
                // Optional; when it is absent, the reader keeps whatever index the new ColumnState
                // starts with.
                if (null != columnState.columnIndex) {
                    writer.startNode("columnIndex");
                    context.convertAnother(columnState.columnIndex);
                    writer.endNode();
                }

                for (Map.Entry<ViewLevelPath, LevelState> levelEntry : columnState.levelStates.entrySet()) {
                    LevelState levelState = levelEntry.getValue();
                    ViewLevelPath levelPath = levelEntry.getKey();
                    writer.startNode("LevelState");
                    writer.startNode("path");
                    context.convertAnother(levelPath);
                    writer.endNode();
                    // Omitted when null, so the reader leaves the LevelState's initial value in
                    // place.
                    if (null != levelState.expandEmbeddedFields) {
                        writer.startNode("expandEmbeddedFields");
                        context.convertAnother(levelState.expandEmbeddedFields);
                        writer.endNode();
                    }
                    writer.endNode();
                }
                // Closes ColumnState only after all of its LevelState children, mirroring the
                // nesting the reader expects.
                writer.endNode();
            }
        }
    }
}
