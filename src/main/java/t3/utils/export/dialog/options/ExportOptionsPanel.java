package t3.utils.export.dialog.options;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.utils.sqlexport.ExportUnit;
import t3.utils.export.dialog2.UnitOptionsPanel;

/**
 * The incremental-execution options of an export unit: whether a rerun continues after the last
 * exported document and by which field, edited in the unit's incremental-execution dialog (Edit...,
 * which also picks where the next run starts), and reloading the sample the mapping is made from.
 */
public class ExportOptionsPanel extends UnitOptionsPanel {

    private final Group content;
    private final Label state;
    private final Runnable relayout;

    public ExportOptionsPanel(Composite parent, ExportUnit unit, Runnable reload, boolean incremental, boolean readOnly,
            Runnable relayout, Runnable incrementalChanged, Supplier<Set> fieldNames) {
        super(unit, fieldNames, incrementalChanged);
        this.relayout = relayout;
        content = new Group(parent, SWT.NONE);
        content.setText("Incremental execution");
        // Three columns: the state label, then Edit..., then Reload Sample.
        content.setLayout(new GridLayout(3, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        state = new Label(content, SWT.NONE);
        state.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button editButton = new Button(content, SWT.PUSH);
        editButton.setText("Edit...");
        // Read-only disables only Edit...; Reload Sample stays enabled.
        editButton.setEnabled(!readOnly);
        editButton.addSelectionListener(createEditListener(content));
        Button reloadButton = new Button(content, SWT.PUSH);
        reloadButton.setText("Reload Sample");
        reloadButton.addListener(SWT.Selection, e -> reload.run());
        showState();
    }

    @Override
    protected void refresh() {
        showState();
        // Lays out the group first, then lets the owner relayout, because the state text length
        // can change the group's size.
        content.layout(true, true);
        relayout.run();
    }

    private void showState() {
        state.setText(unit.isIncrementalExecutionEnabled()
                ? "On: each run continues after the last exported document, by field " + unit.getPyloField()
                : "Off: each run exports all documents");
    }

    public Composite getContent() {
        return content;
    }

    /**
     * Hidden content is also excluded, so GridLayout gives it no space. This needs the GridData
     * set in the constructor, and the parent must be laid out afterwards.
     */
    public void setVisible(boolean visible) {
        content.setVisible(visible);
        ((GridData) content.getLayoutData()).exclude = !visible;
    }
}
