package t3.eldanex.gui.schema.dialog.lookup;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.document.DocumentField;
import t3.eldanex.gui.migration.lookup.WizardPanel;
import t3.eldanex.gui.migration.lookup.LookupStage;
import t3.eldanex.gui.migration.lookup.MigrationWizard;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.eldanex.gui.schema.ReschemaSource;
import t3.eldanex.gui.schema.SourceRef;
import t3.utils.document.SchemaDocument;

/**
 * "Change/merge source" of a Reschema unit, in two steps (the choice, then its details): either another collection becomes the source, or the
 * source is merged with a collection of its database through a $lookup stage (local field of the
 * source, foreign field of the other collection, name of the merged array).
 */
public class LookupSourceDialog extends MigrationWizard {
    protected final SchemaDocument source;
    protected final ReschemaSource model;
    protected final Connection2 connection;
    protected String databaseName;
    protected String collectionName;
    private LookupResult result = LookupResult.CHANGE_SOURCE;
    private SourceRef newSource;
    private LookupStage stage;
    private final ExportFilterSettings filterSettings;
    private final ChoicePanel choice = new ChoicePanel();
    private SourcePage sourcePage;

    public LookupSourceDialog(SchemaDocument source, ReschemaSource model, Connection2 connection, String databaseName, String collectionName) {
        this.source = source;
        this.model = model;
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.filterSettings = new ExportFilterSettings();
        setWindowTitle("Change or merge source");
    }

    @Override
    public void addPages() {
        sourcePage = new SourcePage();
        addStartPage(choice, sourcePage);
    }

    /** The collection named on the page: the new source, or the one merged in. */
    protected String initialCollection() {
        return collectionName;
    }

    public LookupResult getResult() {
        return result;
    }

    public SourceRef getSource() {
        return newSource;
    }

    public ExportFilterSettings getFilterSettings() {
        return filterSettings;
    }

    public LookupStage getStage() {
        return stage;
    }

    public ExportFilterSettings getScanOptions() {
        return filterSettings;
    }

    @Override
    public boolean performFinish() {
        return sourcePage.finish();
    }

    /** The start page: change the source, or merge another collection into it. */
    class ChoicePanel extends WizardPanel {
        boolean merge;

        ChoicePanel() {
            super("Change or merge source", "Choose another source collection, or merge the source with a collection of its database.");
        }

        @Override
        public Control createControl(Composite parent) {
            Composite panel = new Composite(parent, SWT.NONE);
            panel.setLayout(new GridLayout(1, false));
            Button change = new Button(panel, SWT.RADIO);
            change.setText("Change source");
            change.setSelection(!merge);
            Button mergeButton = new Button(panel, SWT.RADIO);
            mergeButton.setText("Merge with a collection ($lookup)");
            mergeButton.setSelection(merge);
            mergeButton.addListener(SWT.Selection, e -> {
                merge = mergeButton.getSelection();
                changed();
            });
            return panel;
        }
    }

    /** The page: change or merge, and the collection and fields. */
    class SourcePage extends WizardPage {
        private Text databaseText;
        private Text collectionText;
        private Combo localField;
        private Text foreignField;
        private Text asText;

        SourcePage() {
            super("source");
            setTitle("Source details");
            setDescription("Name the new source, or the collection to merge and the fields that match.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite page = new Composite(parent, SWT.NONE);
            page.setLayout(new GridLayout(2, false));
            new Label(page, SWT.NONE).setText("Database:");
            databaseText = new Text(page, SWT.BORDER);
            databaseText.setText(databaseName == null ? "" : databaseName);
            databaseText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(page, SWT.NONE).setText("Collection:");
            collectionText = new Text(page, SWT.BORDER);
            collectionText.setText(initialCollection() == null ? "" : initialCollection());
            collectionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(page, SWT.NONE).setText("Local field (source):");
            localField = new Combo(page, SWT.DROP_DOWN);
            if (source != null) {
                for (DocumentField field : source.listFields(true)) {
                    localField.add(field.getPath());
                }
            }
            localField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(page, SWT.NONE).setText("Foreign field:");
            foreignField = new Text(page, SWT.BORDER);
            foreignField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            new Label(page, SWT.NONE).setText("Merged as:");
            asText = new Text(page, SWT.BORDER);
            asText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            databaseText.addListener(SWT.Modify, e -> validate());
            collectionText.addListener(SWT.Modify, e -> validate());
            localField.addListener(SWT.Modify, e -> validate());
            foreignField.addListener(SWT.Modify, e -> validate());
            asText.addListener(SWT.Modify, e -> validate());
            setControl(page);
            validate();
        }

        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                validate();
            }
            super.setVisible(visible);
        }

        private void validate() {
            boolean merge = choice.merge;
            databaseText.setEnabled(!merge);
            localField.setEnabled(merge);
            foreignField.setEnabled(merge);
            asText.setEnabled(merge);
            String error = null;
            if (collectionText.getText().trim().isEmpty() || (!merge && databaseText.getText().trim().isEmpty())) {
                error = "Name the collection.";
            } else if (merge && (localField.getText().trim().isEmpty() || foreignField.getText().trim().isEmpty()
                    || asText.getText().trim().isEmpty())) {
                error = "Name the local field, the foreign field and the merged field.";
            }
            setErrorMessage(error);
            setPageComplete(error == null);
        }

        boolean finish() {
            if (!choice.merge) {
                result = LookupResult.CHANGE_SOURCE;
                newSource = new SourceRef(connection == null ? model.getConnectionId() : connection.getId(),
                    databaseText.getText().trim(), collectionText.getText().trim());
            } else {
                result = LookupResult.MERGE;
                stage = new LookupStage(collectionText.getText().trim());
                stage.setLocalField(localField.getText().trim());
                stage.setForeignField(foreignField.getText().trim());
                stage.setAs(asText.getText().trim());
            }
            return true;
        }
    }
}
