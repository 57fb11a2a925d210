package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;

/**
 * The settings part of the masking editor for one masking method: a two-column form under a
 * description of the method. Changes are announced to the event listener.
 */
abstract class SubstitutionEditor extends Composite {

    /**
     * The method this editor sets; each editor sets it in its constructor.
     */
    protected SubstitutionType substitutionType;
    /**
     * Raw type: events are sent as MaskingEvent values with a null source.
     */
    final MaskingEventListener eventListener;
    protected final Label descriptionLabel;

    SubstitutionEditor(Composite parent, MaskingEventListener eventListener) {
        super(parent, SWT.NONE);
        this.eventListener = eventListener;
        // Two columns: the description spans both, then each setting takes a label and a control.
        setLayout(new GridLayout(2, false));
        descriptionLabel = new Label(this, SWT.WRAP);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
    }

    /**
     * Puts this editor's method, and in subclasses its settings, into the rule.
     */
    protected void writeValue(MaskingRule rule) {
        // Stores substitutionType as it is, so a subclass that never set it writes null.
        // Subclasses add their settings after calling this.
        rule.setSubstitutionType(substitutionType);
    }

    /**
     * Shows the rule's settings for this editor's method; subclasses read their values.
     */
    protected void readValue(MaskingRule rule) {
        // The method itself is chosen outside the editor.
    }

    /**
     * Adds the listeners that announce changes, once the editor's controls exist.
     */
    protected abstract void initListeners();
}
