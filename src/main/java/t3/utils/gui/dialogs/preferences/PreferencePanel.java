package t3.utils.gui.dialogs.preferences;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * A page of the preferences dialog. The page builds its controls into the parent it was made
 * with, reads the stored settings into them, checks them and stores them. A page overrides the
 * hooks it needs; the dialog calls {@link #createPage()}, {@link #validate()} and
 * {@link #performOk()}.
 */
public abstract class PreferencePanel {

    /**
     * The composite every build hook receives.
     */
    protected final Composite parent;

    /**
     * The top control of the page, set by the page while it builds its controls.
     */
    public Composite container;
    protected Control contentControl;
    protected Composite panel;

    protected PreferencePanel(Composite parent) {
        this.parent = parent;
    }

    /**
     * Builds the page's controls and returns its top control.
     */
    public final Control createPage() {
        // a page that built its controls in its constructor is not built twice
        if (contentControl == null && container == null && panel == null) {
            // All three hooks run in this order; a page overrides whichever name it uses.
            createContents(parent);
            createContent(parent);
            createControl(parent);
        }
        // Prefers contentControl, else whatever getComposite picks.
        return contentControl != null ? contentControl : getComposite();
    }

    protected void createContents(Composite parent) {
    }

    protected void createContent(Composite parent) {
    }

    protected void createControl(Composite parent) {
    }

    /**
     * The composite holding the page's controls.
     */
    public Composite getComposite() {
        // Order of preference: contentControl if it is a Composite, then container, then panel,
        // then the parent itself.
        if (contentControl instanceof Composite) {
            return (Composite) contentControl;
        }
        if (container != null) {
            return container;
        }
        return panel != null ? panel : parent;
    }

    /**
     * Null when the page's settings can be stored, else why not.
     */
    public ValidationResult validate() {
        // A page may override either method; by default there is no problem.
        return getValidationError();
    }

    public ValidationResult getValidationError() {
        return null;
    }

    /**
     * Stores the page's settings.
     */
    public final void performOk() {
        // Final, so every page stores in this order: save, applySettings, apply.
        save();
        applySettings();
        apply();
    }

    protected void save() {
    }

    protected void applySettings() {
    }

    protected void apply() {
    }

    /*
     * Hooks with which a page reads the stored settings into its controls again.
     */

    protected void loadSettings() {
    }

    protected void reset() {
    }

    protected void refresh() {
    }

    public void reload() {
    }

    public void refreshView() {
    }

    public void refreshData() {
    }

    /**
     * Builds a control that settings search can find by its text; the builder returns the text
     * with its control, or the control.
     */
    protected void registerSearchable(Supplier<?> builder) {
        // The builder runs at once; its result is not kept here.
        builder.get();
    }

    protected void addSearchEntry(Supplier<?> builder) {
        builder.get();
    }

    protected void ui(Supplier<?> builder) {
        builder.get();
    }

    /**
     * Adds a horizontal line across the given composite.
     */
    protected Label addSeparator(Composite composite) {
        Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return separator;
    }
}
