package t3.compare.ui.views;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.comparison.FieldMatchSummary;
import app.utils.connman.Connection2;

/**
 * The match keys that a comparison found on several documents of a side (n:m matches): each key
 * with its field names and values and the _ids of the documents that have it on each side.
 */
public class MultipleMatchesView extends Composite {

    private final Connection2 sourceConnection;
    private final Connection2 targetConnection;
    private final Table table;

    public MultipleMatchesView(Composite parent, Connection2 sourceConnection, Connection2 targetConnection) {
        super(parent, SWT.NONE);
        this.sourceConnection = sourceConnection;
        this.targetConnection = targetConnection;
        setLayout(new FillLayout());
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String title : new String[] {"Match fields", "Values", "Source _ids", "Target _ids"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(200);
        }
    }

    public Connection2 getSourceConnection() {
        return sourceConnection;
    }

    public Connection2 getTargetConnection() {
        return targetConnection;
    }

    /** Shows the groups, one row each. */
    public void setMultipleMatches(Collection<?> matches) {
        // The rows of an earlier call are removed first, so a null collection leaves the table
        // empty.
        table.removeAll();
        if (matches == null) {
            return;
        }
        for (Object match : matches) {
            // Every element must be a FieldMatchSummary; any other type throws ClassCastException
            // here.
            FieldMatchSummary summary = (FieldMatchSummary) match;
            Pair<?, ?> key = summary.toCsvPair();
            TableItem item = new TableItem(table, SWT.NONE);
            // String.valueOf shows a null key element as "null" rather than failing.
            item.setText(new String[] {String.valueOf(key.getFirst()), String.valueOf(key.getSecond()),
                    ids(summary.getKeysA()), ids(summary.getKeysB())});
            // The summary is kept on its row, so a selection handler can get the group back from
            // the item.
            item.setData(summary);
        }
    }

    /**
     * Joins the ids with ", ", e.g. _ids 1 and 2 give "1, 2"; an empty collection gives an empty
     * cell.
     */
    private static String ids(Collection<?> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }
}
