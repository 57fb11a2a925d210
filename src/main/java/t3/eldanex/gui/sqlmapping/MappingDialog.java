package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.gui.dialogs.BaseDialog;
import utils.sqlexport.mongomappings.ObjectRelationKind;

/**
 * Asks how a new mapping of a unit is made: from documents sampled from the source collection (how
 * many), whether nested objects get mappings of their own and how they relate to their parent's
 * table, and the first value of generated keys. The answers are read after OK.
 */
public class MappingDialog extends BaseDialog {

    /**
     * The order must match ObjectRelationKind's constants, since the combo is selected by ordinal
     * and its index is read back as an ordinal in okPressed.
     */
    private static final String[] RELATION_TEXTS = { "Embed objects in the parent's table",
            "Link objects on child (table of their own)", "Link objects on parent (table of their own)" };

    private final boolean canSample;
    private Button sampleButton;
    private Spinner sampleSpinner;
    private Button relationButton;
    private Combo relationCombo;
    private Spinner keySpinner;

    private boolean sampleFromServer;
    private int sampleSize = 100;
    private boolean relationEnabled = true;
    private ObjectRelationKind relationKind = ObjectRelationKind.EMBED_OBJECTS;
    private int defaultMappingQuality = 1;

    /**
     * @param canSample whether the source collection can be sampled (its connection is known)
     */
    public MappingDialog(Shell shell, boolean canSample) {
        super(shell);
        this.canSample = canSample;
        // Sampling is on by default only when the collection can be sampled.
        this.sampleFromServer = canSample;
        setDialogTitle("New Mapping");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite group = new Composite(area, SWT.NONE);
        FormHelper.applyGridStyle(group);
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        FormHelper.addSection(group, "Schema");
        // The empty label fills the label column, so the check box lines up with the controls.
        new Label(group, SWT.NONE);
        sampleButton = new Button(group, SWT.CHECK);
        sampleButton.setText("Sample documents of the source collection");
        sampleButton.setSelection(sampleFromServer);
        sampleButton.setEnabled(canSample);
        sampleButton.addSelectionListener(new CommandSelectionAdapter(this));
        Label sizeLabel = new Label(group, SWT.NONE);
        sizeLabel.setText("Documents:");
        FormHelper.applyLabelStyle(sizeLabel);
        sampleSpinner = new Spinner(group, SWT.BORDER);
        // Starts at 100 documents, with a range of 1 to 100000, no decimals, and steps of 10 and
        // 100.
        sampleSpinner.setValues(sampleSize, 1, 100000, 0, 10, 100);

        FormHelper.addSection(group, "Objects");
        new Label(group, SWT.NONE);
        relationButton = new Button(group, SWT.CHECK);
        relationButton.setText("Map the fields of nested objects and arrays");
        relationButton.setSelection(relationEnabled);
        relationButton.addSelectionListener(new CommandSelectionAdapter(this));
        Label relationLabel = new Label(group, SWT.NONE);
        relationLabel.setText("Objects:");
        FormHelper.applyLabelStyle(relationLabel);
        relationCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        relationCombo.setItems(RELATION_TEXTS);
        relationCombo.select(relationKind.ordinal());
        FormHelper.applyControlStyle(relationCombo);

        FormHelper.addSection(group, "Keys");
        Label keyLabel = new Label(group, SWT.NONE);
        keyLabel.setText("First key:");
        FormHelper.applyLabelStyle(keyLabel);
        keySpinner = new Spinner(group, SWT.BORDER);
        // The first key starts at 1 and ranges from 0 to Integer.MAX_VALUE.
        keySpinner.setValues(defaultMappingQuality, 0, Integer.MAX_VALUE, 0, 1, 100);
        // Called once here, so the controls' enabled state matches the check boxes' initial state.
        runCommand();
        return area;
    }

    /** Enables the controls that the check boxes' state leaves in use. */
    void runCommand() {
        // Disabled controls keep their values, and okPressed still reads them.
        sampleSpinner.setEnabled(sampleButton.getSelection());
        relationCombo.setEnabled(relationButton.getSelection());
    }

    @Override
    protected void okPressed() {
        // The answers are copied out before super.okPressed, so the getters work after the dialog
        // closes. Before OK they return the defaults.
        sampleFromServer = sampleButton.getSelection();
        sampleSize = sampleSpinner.getSelection();
        relationEnabled = relationButton.getSelection();
        // No selection (-1) falls back to the first kind.
        relationKind = ObjectRelationKind.values()[Math.max(0, relationCombo.getSelectionIndex())];
        defaultMappingQuality = keySpinner.getSelection();
        super.okPressed();
    }

    public boolean isSampleFromServer() {
        return sampleFromServer;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public boolean isRelationEnabled() {
        return relationEnabled;
    }

    public ObjectRelationKind getRelationKind() {
        return relationKind;
    }

    /** The first value of the generated keys of the mapping's tables. */
    public int getDefaultMappingQuality() {
        return defaultMappingQuality;
    }
}
