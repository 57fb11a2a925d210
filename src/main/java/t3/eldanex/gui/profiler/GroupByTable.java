package t3.eldanex.gui.profiler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.document.Document2;
import t3.eldanex.gui.profiler2.Timeframe;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The table of slow operations grouped by query or query shape, with the choice of collection and
 * timeframe above it. Selecting a group shows its operations in the results table.
 */
class GroupByTable extends ProfilerTable {

    final QueryProfilerTab profilerTab;

    GroupByTable(QueryProfilerTab profilerTab, Composite parent, Connection2 connection, TableType type) {
        // The filter row is built in a static method because nothing may run before the super
        // call; the table's toolbar and viewer go into the composite it returns.
        super(createFilterRow(profilerTab, parent), connection, type);
        this.profilerTab = profilerTab;
    }

    /**
     * Puts the collection and timeframe choices above the table; both read the groups again when
     * changed.
     */
    private static Composite createFilterRow(QueryProfilerTab profilerTab, Composite parent) {
        // Created in the parent before the table composite, so it sits above the table.
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Four columns: label, collection combo, label, timeframe combo.
        row.setLayout(LayoutFactory.grid().numColumns(4).margins(0, 0, 0, 0).build());
        new Label(row, SWT.NONE).setText("Collection:");
        // The combos are stored on the tab, so the tab can read the chosen collection and
        // timeframe when it reloads.
        profilerTab.collectionCombo = new Combo(row, SWT.READ_ONLY);
        profilerTab.collectionCombo.setItems(new String[] {"All collections"});
        // Starts with the single "All collections" item selected, so a choice always exists.
        profilerTab.collectionCombo.select(0);
        new Label(row, SWT.NONE).setText("Slow operations in:");
        profilerTab.durationCombo = new Combo(row, SWT.READ_ONLY);
        profilerTab.durationCombo.setItems(Timeframe.getDurationDescriptions());
        profilerTab.durationCombo.select(0);
        SelectionAdapter reload = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Without the feature the change is ignored and the controls stay enabled.
                if (!AppInfo.isFeatureAvailable(profilerTab.getShell(), AppFeature.QUERY_PROFILER)) {
                    return;
                }
                // The controls stay disabled until the reload ends; onLoaded and onFailure enable
                // them again.
                profilerTab.setControlsEnabled(false);
                profilerTab.refreshProfilerStatus(false);
                profilerTab.reloadData();
            }
        };
        profilerTab.collectionCombo.addSelectionListener(reload);
        profilerTab.durationCombo.addSelectionListener(reload);
        Composite table = new Composite(parent, SWT.NONE);
        table.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        return table;
    }

    @Override
    public boolean handleDocument(Document2 doc) {
        // The selected group (or null) goes to the tab; returning true marks the selection as
        // handled.
        profilerTab.setSelectedDocument(doc);
        return true;
    }

    @Override
    public void onLoaded() {
        profilerTab.setControlsEnabled(true);
        profilerTab.updateStatusMessage();
    }

    @Override
    public void onFailure(String ns, Throwable ex) {
        super.onFailure(ns, ex);
        profilerTab.setControlsEnabled(true);
    }

    @Override
    public void onCompleted(QueryResult st, Throwable ex) {
        // Runs after every read, failed or not.
        profilerTab.notifyChanged();
    }
}
