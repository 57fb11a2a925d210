package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import org.eclipse.jface.resource.JFaceResources;

/**
 * Lays out the mapping dialogs' forms: two columns (label, control) under bold section titles.
 */
final class FormHelper {

    private FormHelper() {
    }

    /** Gives the composite the two-column form layout. */
    static void applyGridStyle(Composite group) {
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 8;
        layout.verticalSpacing = 6;
        group.setLayout(layout);
    }

    /** Adds a bold section title over both columns, with a separator line under it. */
    static void addSection(Composite group, String title) {
        Label label = new Label(group, SWT.NONE);
        label.setText(title);
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DIALOG_FONT));
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        // The label is already a child here, so the count exceeds 1 only after earlier controls.
        // The first section gets indent 0, later ones get 8.
        data.verticalIndent = group.getChildren().length > 1 ? 8 : 0;
        label.setLayoutData(data);
        Label line = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
        line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    }

    /** A label of the first column: right-aligned, fixed width. */
    static void applyLabelStyle(Control label) {
        GridData data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        // The fixed preferred width keeps the first column the same in each form.
        data.widthHint = 90;
        label.setLayoutData(data);
    }

    /** A control of the second column: fills the row. */
    static void applyControlStyle(Control control) {
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // This is a preferred width of 320. The control still grabs any extra space of the row.
        data.widthHint = 320;
        control.setLayoutData(data);
    }
}
