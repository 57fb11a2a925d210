package t3.utils.export.dialog.options;

import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.utils.sqlexport.ExportUnit;

/**
 * The incremental-execution options of an export unit: whether a rerun continues after the last
 * exported document, by which field (chosen among the sampled documents' fields), and reloading
 * the sample the mapping is made from.
 */
public class ExportOptionsPanel {

    private final Group content;

    public ExportOptionsPanel(Composite parent, ExportUnit unit, Runnable reload, boolean incremental, boolean readOnly,
            Runnable relayout, Runnable incrementalChanged, Supplier<Set> fieldNames) {
        content = new Group(parent, SWT.NONE);
        content.setText("Incremental execution");
        content.setLayout(new GridLayout(3, false));
        content.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        Button enabled = new Button(content, SWT.CHECK);
        enabled.setText("Continue after the last exported document, by field:");
        enabled.setSelection(incremental);
        Combo field = new Combo(content, SWT.DROP_DOWN);
        field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        field.setText(unit.getPyloField() == null ? "" : unit.getPyloField());
        field.setEnabled(incremental && !readOnly);
        Button reloadButton = new Button(content, SWT.PUSH);
        reloadButton.setText("Reload Sample");
        reloadButton.addListener(SWT.Selection, e -> reload.run());
        new Label(content, SWT.NONE);
        enabled.setEnabled(!readOnly);
        enabled.addListener(SWT.Selection, e -> {
            unit.setIncrementalExecutionEnabled(enabled.getSelection());
            field.setEnabled(enabled.getSelection());
            incrementalChanged.run();
            relayout.run();
        });
        field.addListener(SWT.DROP_DOWN, e -> {
            String text = field.getText();
            field.setItems((String[]) fieldNames.get().stream().map(String::valueOf).toArray(String[]::new));
            field.setText(text);
        });
        field.addListener(SWT.Modify, e -> {
            unit.setPyloField(field.getText().trim());
            incrementalChanged.run();
        });
    }

    public Composite getContent() {
        return content;
    }

    public void setVisible(boolean visible) {
        content.setVisible(visible);
        ((GridData) content.getLayoutData()).exclude = !visible;
    }
}
