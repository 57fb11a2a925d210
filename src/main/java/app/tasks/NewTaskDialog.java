package app.tasks;

import java.util.List;

import org.apache.commons.lang3.mutable.MutableObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;

/**
 * The Tasks list's New Task dialog: the user picks a kind of task; Apply opens a new task of that
 * kind in its editor.
 */
public class NewTaskDialog extends Dialog {

    /** The kinds a new task can be made of, in the order shown. */
    static final List<ScheduledTask> KINDS = List.of(ScheduledTask.DCS, ScheduledTask.DATA_MASKING,
            ScheduledTask.JSON_IMPORT, ScheduledTask.CSV_IMPORT, ScheduledTask.SQL_IMPORT,
            ScheduledTask.COLLECTION_IMPORT, ScheduledTask.BSON_ARCHIVE_IMPORT, ScheduledTask.BSON_FOLDER_IMPORT,
            ScheduledTask.MIGRATION_TO_SQL, ScheduledTask.MIGRATION_FROM_SQL, ScheduledTask.RESCHEMA,
            ScheduledTask.INTELLISHELL_SCRIPT, ScheduledTask.EXPORT);

    /** The kind selected in the list. */
    final MutableObject<ScheduledTask> selection = new MutableObject<>(KINDS.get(0));

    public NewTaskDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Task");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Kind of task:");
        Combo kinds = new Combo(area, SWT.READ_ONLY);
        kinds.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        KINDS.forEach(kind -> kinds.add(kind.getDescription()));
        kinds.select(0);
        kinds.addListener(SWT.Selection, e -> selection.setValue(KINDS.get(kinds.getSelectionIndex())));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button apply = createButton(parent, IDialogConstants.CLIENT_ID, "Apply", true);
        apply.addSelectionListener(new ApplySelectedSelectionListener(this));
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /** Closes the dialog and opens a new task of the kind in its editor; nothing for none. */
    void applySelected(ScheduledTask kind) {
        if (kind == null) {
            return;
        }
        setReturnCode(OK);
        close();
        AppWindow.getInstance().openTask(kind);
    }
}
