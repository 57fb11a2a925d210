package t3.utils.export.dialog;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.task.ExportTask;
import app.task.TaskManager;
import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.export.ExportJob;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.ExportUnitFactory;
import t3.utils.export.format.ExportUnitRunner;
import t3.utils.export.node.ExportNode;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Hosts the export editor of one export unit: the format chosen at the top (each format that
 * {@link ExportFormat} names), the format's editor from {@link ExportPanelFactory} below it, and
 * Export (runs the unit in the background) and Save as Task (keeps it in the Tasks list).
 */
public class ExportUnitDialog extends Dialog {

    private static final int SAVE_TASK_ID = IDialogConstants.CLIENT_ID + 1;

    /** The source of the export, kept when the format changes. */
    final ExportNode exportSource;
    private ExportUnit unit;
    private ExportEditor editor;
    private Composite editorHost;

    /** The format shown first. */
    private final ExportFormat initialFormat;

    public ExportUnitDialog(Shell shell, ExportNode exportSource) {
        this(shell, exportSource, ExportFormat.values()[0]);
    }

    /** For an export whose format was chosen already (a documents view's export wizard). */
    public ExportUnitDialog(Shell shell, ExportNode exportSource, ExportFormat initialFormat) {
        super(shell);
        this.exportSource = exportSource;
        this.initialFormat = initialFormat;
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export " + exportSource.getLabel());
    }

    @Override
    protected Point getInitialSize() {
        return new Point(UiThread.scaledWidth(720), UiThread.scaledHeight(720));
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite formatRow = new Composite(area, SWT.NONE);
        formatRow.setLayout(LayoutFactory.create().margins(0, 0).columns(2).equalWidth(false).build());
        new Label(formatRow, SWT.NONE).setText("Export format:");
        Combo formatCombo = WidgetFactory.INSTANCE.createCombo(formatRow);
        for (ExportFormat format : ExportFormat.values()) {
            formatCombo.add(format.getDescriptionTitle());
        }
        formatCombo.addListener(SWT.Selection, e -> showFormat(ExportFormat.values()[formatCombo.getSelectionIndex()]));
        editorHost = new Composite(area, SWT.NONE);
        editorHost.setLayout(LayoutFactory.create().margins(0, 0).build());
        editorHost.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        formatCombo.select(initialFormat.ordinal());
        showFormat(initialFormat);
        return area;
    }

    /** A new unit of the format on the same source, with the format's editor. */
    void showFormat(ExportFormat format) {
        if (editor != null) {
            editor.dispose();
        }
        unit = ExportUnitFactory.createUnit(exportSource, format);
        editor = ExportPanelFactory.create(editorHost, unit, this::execute, () -> { }, u -> 1, () -> exportSource,
                () -> format, changed -> { });
        editor.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        editorHost.layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SAVE_TASK_ID, "Save as Task", false);
        Button export = createButton(parent, IDialogConstants.OK_ID, "Export", true);
        export.addSelectionListener(new ExecuteSelectionListener(this));
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == SAVE_TASK_ID) {
            saveTask();
        } else if (buttonId != IDialogConstants.OK_ID) {
            super.buttonPressed(buttonId);
        }
    }

    /** The unit being edited. */
    public ExportUnit getUnit() {
        return unit;
    }

    /** The editor of the unit. */
    public ExportEditor getEditor() {
        return editor;
    }

    /**
     * Runs the unit in the background (when the licence has the features it needs) and closes the
     * dialog; the result is shown when the export ends.
     */
    void execute() {
        for (Object feature : unit.getAppFeatures()) {
            if (!AppInfo.checkFeature(getShell(), (AppFeature) feature)) {
                return;
            }
        }
        ExportUnit running = unit;
        Path target = ExportUnitRunner.targetOf(running, editor.getTargetFolder());
        String name = running.getFormat() == ExportFormat.COLLECTION ? running.getTarget().getDisplayText() : target.toString();
        AppWindow window = AppWindow.getInstance();
        window.runTask(() -> {
            try {
                long count = ExportUnitRunner.run(running, target);
                Logger.info("Export of " + running.getRouteDescription() + " ended: " + count + " documents");
                window.runOnUi(() -> MessageDialogs.showInformation(AppWindow.getShell(), "Export",
                        (running.getFormat() == ExportFormat.MONGODUMP ? "mongodump ended" : count + " documents exported")
                                + " to " + name));
            } catch (Exception e) {
                Logger.error(e, "Export to " + name + " failed");
                window.runOnUi(() -> MessageDialogs.showError(AppWindow.getShell(), "Export", e));
            }
        }, "Export to " + name, "exportEditor");
        close();
    }

    /** Keeps the unit as an export task in the Tasks list (tasks.xml). */
    private void saveTask() {
        String folder = editor.getTargetFolder().toString();
        ExportTask task = new ExportTask("Export " + exportSource.getLabel(), new ExportJob(List.of(unit)), folder);
        if (TaskManager.getInstance().save(task)) {
            MessageDialogs.showInformation(getShell(), "Save as Task", "The export was saved as the task \"" + task.getName() + "\".");
        }
    }
}
