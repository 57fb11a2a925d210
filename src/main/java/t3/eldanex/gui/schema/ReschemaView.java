package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.task.ReschemaTask;
import app.tasks.TaskTabView;
import app.utils.indextree.CollectionItem;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.swt.TabPane;

/**
 * The tab of a saved Reschema: its units in a list, each unit's Reschema editor in a tab of its
 * own, "Add unit" for the collection selected in the navigator, and Run/Save of the task, which
 * take the units as the editors hold them.
 */
public class ReschemaView extends TaskTabView {

    private ReschemaTask task;
    private Reschema reschema;
    private final SchemaListView unitList;
    private final TabPane editorTabs;
    private final Map<SchemaUnit, CTabItem> editors = new LinkedHashMap<>();

    private ReschemaView(TabFolder folder, ContentTabItem tabItem, ReschemaTask task) {
        super(folder, tabItem, task);
        this.task = task;
        this.reschema = task.getReschema();
        for (Control child : getChildren()) {
            if (child instanceof Text) {
                GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
                data.heightHint = 60;
                child.setLayoutData(data);
            }
        }
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new org.eclipse.swt.layout.RowLayout());
        Button addUnit = new Button(buttons, SWT.PUSH);
        addUnit.setText("Add unit (selected collection)");
        addUnit.addListener(SWT.Selection, e -> addSelectedCollections());
        Button removeUnit = new Button(buttons, SWT.PUSH);
        removeUnit.setText("Remove unit");
        removeUnit.addListener(SWT.Selection, e -> removeSelectedUnit());
        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        unitList = new SchemaListView(sash, () -> units(), this::showUnit);
        editorTabs = new TabPane(sash, true);
        sash.setWeights(new int[] {20, 80});
        units().forEach(this::openEditor);
        load();
    }

    public static ReschemaView create(TabFolder folder, ContentTabItem tabItem, ReschemaTask task) {
        return new ReschemaView(folder, tabItem, task);
    }

    @Override
    protected String settings() {
        return units().size() + " unit(s)";
    }

    /**
     * Shows the given task's settings.
     */
    public void load(ReschemaTask task) {
        this.task = task;
        setTaskHandle(task);
        // Another task's units replace the editors; the task the view was built with keeps them.
        if (task.getReschema() != reschema) {
            for (CTabItem item : editors.values()) {
                item.getControl().dispose();
                item.dispose();
            }
            editors.clear();
            this.reschema = task.getReschema();
            units().forEach(this::openEditor);
            unitList.refresh();
        }
        load();
    }

    List<SchemaUnit> units() {
        return reschema == null ? new ArrayList<>() : (List<SchemaUnit>) reschema.getUnits();
    }

    /** A unit for each collection selected in the navigator. */
    void addSelectedCollections() {
        for (Object item : AppWindow.getInstance().getNavigator().getSelectedItems()) {
            if (item instanceof CollectionItem && ((CollectionItem) item).getConnection() != null) {
                CollectionItem collection = (CollectionItem) item;
                addUnit(new SourceRef(collection.getConnection().getId(), collection.getDatabaseName(), collection.getName()));
            }
        }
    }

    /** Adds a unit reading the source and opens its editor, which scans the source. */
    SchemaUnit addUnit(ReschemaSource source) {
        SchemaUnit unit = new SchemaUnit(source);
        reschema.addUnit(unit);
        openEditor(unit);
        changed();
        return unit;
    }

    private void removeSelectedUnit() {
        CTabItem item = editorTabs.getSelection();
        editors.entrySet().stream().filter(e -> e.getValue() == item).findFirst().ifPresent(e -> {
            reschema.removeUnit(e.getKey());
            editors.remove(e.getKey());
            item.getControl().dispose();
            item.dispose();
            changed();
        });
    }

    /** The editor of the unit, made when the unit is first shown. */
    ReschemaEditor editorOf(SchemaUnit unit) {
        CTabItem item = editors.get(unit);
        return item == null ? null : (ReschemaEditor) item.getControl();
    }

    private void openEditor(SchemaUnit unit) {
        ReschemaEditor editor = new ReschemaEditor(editorTabs, () -> units().indexOf(unit) + 1, unit, this::changed,
            ready -> showUnit(unit));
        CTabItem item = editorTabs.addTab("Unit " + (units().indexOf(unit) + 1), editor, false);
        editors.put(unit, item);
        editorTabs.setSelection(item);
        if (unit.getSourceDocument() == null) {
            editor.rescan(unit.getIndexModel(), unit.getFilters());
        }
    }

    private void showUnit(SchemaUnit unit) {
        CTabItem item = editors.get(unit);
        if (item != null && !item.isDisposed()) {
            editorTabs.setSelection(item);
        }
    }

    /** The units changed in an editor: the task takes them, and the list and summary show them. */
    void changed() {
        if (isDisposed()) {
            return;
        }
        task.setReschema(reschema);
        unitList.refresh();
        load();
    }

    @Override
    protected void run() {
        task.setReschema(reschema);
        super.run();
    }

    @Override
    protected void save() {
        task.setReschema(reschema);
        super.save();
    }
}
