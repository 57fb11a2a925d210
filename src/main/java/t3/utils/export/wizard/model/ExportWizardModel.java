package t3.utils.export.wizard.model;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.node.ExportNode;
import t3.utils.export.wizard.model.config.ExportConfiguration;

/**
 * The export wizard of a documents view: one page to choose what to export (among the sources
 * the configuration offers) and the format. Finishing it opens the export editor
 * ({@link t3.utils.export.dialog.ExportUnitDialog}) on that source and format, where the target
 * folder and the format's options are set and the export runs.
 */
public class ExportWizardModel extends Wizard {

    private static final ExportFormat[] FORMATS = ExportFormat.values();

    private final ExportConfiguration configuration;
    private ExportNode source;
    private ExportFormat format = ExportFormat.JSON;

    public ExportWizardModel(ExportConfiguration configuration) {
        this.configuration = configuration;
        setWindowTitle("Export " + configuration.getKind());
    }

    @Override
    public void addPages() {
        addPage(new SourcePage());
    }

    @Override
    public boolean performFinish() {
        if (source == null) {
            return false;
        }
        configuration.setChoice(source);
        return true;
    }

    public ExportConfiguration getExportConfig() {
        return configuration;
    }

    public ExportFormat getExportFormat() {
        return format;
    }

    /**
     * Opens the export editor on the chosen source and format (on the UI thread: the task is run
     * in the background).
     */
    public Runnable getTask() {
        ExportFormat chosen = format;
        return () -> AppWindow.getInstance().runOnUi(
                () -> AppWindow.getInstance().openExportTab(configuration, chosen, "T3WizardDialog", null));
    }

    public String getTaskName() {
        return "Export " + (source == null ? configuration.getKind() : source.getLabel());
    }

    /**
     * The choices: source and format.
     */
    private final class SourcePage extends WizardPage {

        SourcePage() {
            super("source", "Export " + configuration.getKind(), null);
            setDescription("Choose what to export and the format.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(3, false));

            Group sources = new Group(area, SWT.NONE);
            sources.setText("Export");
            sources.setLayout(new GridLayout(1, false));
            sources.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1));
            for (ExportNode node : configuration.getSources()) {
                Button choice = new Button(sources, SWT.RADIO);
                choice.setText(node.getLabel() + " (" + node.getDescription() + ")");
                choice.addListener(SWT.Selection, e -> {
                    if (choice.getSelection()) {
                        source = node;
                        validate();
                    }
                });
                if (source == null) {
                    source = node;
                    choice.setSelection(true);
                }
            }

            new Label(area, SWT.NONE).setText("Format:");
            Combo formats = new Combo(area, SWT.READ_ONLY);
            for (ExportFormat f : FORMATS) {
                formats.add(f.getDescriptionTitle());
            }
            formats.select(format.ordinal());
            formats.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            formats.addListener(SWT.Selection, e -> format = FORMATS[formats.getSelectionIndex()]);

            setControl(area);
            validate();
        }

        private void validate() {
            setErrorMessage(source == null ? "There is nothing to export." : null);
            setPageComplete(source != null);
        }
    }
}
