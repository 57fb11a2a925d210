package t3.utils.export.dialog;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.utils.connman.Connection2;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldMaskingEditorDialog;
import t3.utils.export.ContainerKey;
import t3.utils.export.ExportRunSettings;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.format.ExportUnitRunner;
import t3.utils.export.selection.ExportSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Base of the per-unit export editor: the source section (with the chooser that replaces the
 * source), the target folder, the format's own options (written by each format's panel) and a
 * preview of the first documents as the format writes them. Option changes are applied to the
 * unit, refresh the preview and are reported through the change callback.
 */
public abstract class ExportEditor extends Composite implements DataMaskUnit.Listener {

    /** Runs the export of the unit (the host's Export action). */
    private final Runnable runExport;
    /** Told after every change of the unit's options or source. */
    protected final Runnable changeCallback;
    /** Told (with this editor) before the unit's source or scan method is changed. */
    protected final Consumer sourceChangeHandler;
    /** The unit's number in its job, shown in the field scan's notifications. */
    protected final Supplier fieldMappingProvider;
    protected ExportSourcePanel sourcePanel;
    protected FieldMaskingEditorDialog maskingDialog;

    private final Composite content;
    private Text folderText;
    private Label fileLabel;
    private Text previewText;

    protected ExportEditor(Composite parent, int style, Runnable runExport, Runnable updateSource, Function getMappings,
            Supplier getSource, t3.utils.editor.CodeFormat codeFormat, Supplier getSourceType, Consumer handleSourceChange) {
        super(parent, style);
        this.runExport = runExport;
        this.changeCallback = updateSource == null ? () -> { } : updateSource;
        this.sourceChangeHandler = handleSourceChange == null ? editor -> { } : handleSourceChange;
        this.fieldMappingProvider = () -> getMappings == null ? 1 : getMappings.apply(getSource());
        setLayout(LayoutFactory.create().margins(0, 0).build());
        ScrolledComposite scroll = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        scroll.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        content = new Composite(scroll, SWT.NONE);
        content.setLayout(LayoutFactory.create().margins(10, 6).build());
        scroll.setContent(content);
        scroll.addListener(SWT.Resize, e -> scroll.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT)));
    }

    /** Builds the contents (subclasses call it once their own fields are set) and loads the data. */
    protected void initialize() {
        createContents(content);
        loadData();
    }

    /** Builds the sections of the format's editor. */
    protected abstract void createContents(Composite parent);

    /** The unit that this editor edits. */
    public abstract ExportUnit getSource();

    /** The documents as the format writes them, for the preview. */
    protected abstract String exportRecords(List records);

    protected void createSourceSection(Composite parent, ExportUnit unit) {
        createMainPanel(parent, unit);
    }

    /** The panel that shows the unit's source and replaces it. */
    protected void createMainPanel(Composite parent, ExportUnit unit) {
        sourcePanel = new ExportSourcePanel(parent, unit, this::scheduleRefresh);
    }

    /** The folder the unit's file is written into. */
    protected void createTargetSection(Composite parent) {
        addTitle(parent, "Export target");
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutFactory.create().margins(0, 0).columns(3).equalWidth(false).build());
        row.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        new Label(row, SWT.NONE).setText("Folder:");
        folderText = new Text(row, SWT.BORDER);
        folderText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        ExportSource target = getSource().getTarget();
        String folder = target != null && target.getContainer() instanceof ContainerKey
                ? ((ContainerKey) target.getContainer()).getPath().toString() : new ExportRunSettings().folder;
        folderText.setText(folder);
        Button browse = new Button(row, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            dialog.setFilterPath(folderText.getText());
            String chosen = dialog.open();
            if (chosen != null) {
                folderText.setText(chosen);
            }
        });
        fileLabel = new Label(row, SWT.NONE);
        fileLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).span(3, 1).build());
        folderText.addListener(SWT.Modify, e -> {
            applyTarget();
            changeCallback.run();
        });
        applyTarget();
    }

    /** The folder field as the unit's target; shows the file it gives. */
    protected void applyTarget() {
        getSource().setTarget(new ExportSource(ContainerKey.keyOf(folderText.getText().trim())));
        fileLabel.setText("Writes " + ExportUnitRunner.targetOf(getSource(), getTargetFolder()));
    }

    /** The folder chosen in the target section (the home folder for a format without one). */
    public Path getTargetFolder() {
        return Paths.get(folderText == null ? new ExportRunSettings().folder : folderText.getText().trim());
    }

    protected void addSeparator(Composite parent) {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
    }

    protected Label addTitle(Composite parent, String text) {
        Label title = new Label(parent, SWT.NONE);
        title.setText(text);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return title;
    }

    /** The first documents of the source as the format writes them. */
    protected void createPreviewSection(Composite parent) {
        addTitle(parent, "Output preview");
        previewText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        previewText.setFont(JFaceResources.getTextFont());
        GridData data = GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build();
        data.heightHint = 110;
        data.widthHint = 400;
        previewText.setLayoutData(data);
    }

    /** Applies the options shown to the unit; the preview follows them. */
    protected void applyOptions() {
        refreshPreview();
    }

    /** Reads the first documents of the source again and shows them as the format writes them. */
    protected void refreshPreview() {
        if (previewText == null || previewText.isDisposed()) {
            return;
        }
        try {
            previewText.setText(exportRecords(getSource().generatePreview((Connection2) onFieldsChanged(), new ExportRunSettings())));
        } catch (Exception e) {
            Logger.error(e, "Preview failed");
            previewText.setText("No preview: " + e.getMessage());
        }
    }

    /** Shows that the preview waits for a refresh. */
    protected void showRefreshPending() {
        if (previewText != null && !previewText.isDisposed()) {
            previewText.setText("Refreshing...");
        }
    }

    /** Loads what the editor shows from the source. */
    protected void loadData() {
        refreshPreview();
    }

    /** The unit's source changed: shows the new source and its preview. */
    protected void scheduleRefresh(SourceChangeEvent sourceChangeEvent) {
        if (sourcePanel != null && !sourcePanel.isDisposed()) {
            sourcePanel.refresh();
        }
        if (fileLabel != null) {
            applyTarget();
        }
        refreshPreview();
        changeCallback.run();
    }

    /** The editor is shown (again). */
    protected void onActivate() {
        refreshPreview();
    }

    /** The connection of the unit's source (the one open in the navigator, else the saved one). */
    protected Object onFieldsChanged() {
        return getSource().getSource().getConnectionId() == null ? null
                : AppWindow.getInstance().getMongoDbApp().findConnection(getSource().getSource().getConnectionId(), true);
    }

    /** The fields of the source were loaded. */
    protected void onFieldsLoaded(Object loaded) {
        applyOptions();
    }

    /** Opens the masking editor of the unit. */
    public void openDialog(Shell shell) {
        getSource().setDataMaskingEnabled(true);
        maskingDialog = new FieldMaskingEditorDialog(shell, getSource().getDataMaskingUnit());
        maskingDialog.open();
    }

    /** The unit's masking rules changed. */
    @Override
    public void onChanged(Object parameter) {
        applyOptions();
        changeCallback.run();
    }

    /** Shows the connection, database and collection of the source. */
    public void showConnectionInfo() {
        if (getSource() == null || getSource().getSource() == null) return;
        AppWindow.getInstance().showCollectionInfo(getSource().getSource().getConnectionId(), getSource().getSource().getDatabaseName(), getSource().getSource().getCollectionName());
    }

    /** Runs the export of the unit. */
    void startExport() {
        runExport.run();
    }

    /** Opens the masking editor of the unit. */
    void edit() {
        openDialog(getShell());
    }
}
