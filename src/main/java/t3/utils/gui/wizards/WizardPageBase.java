package t3.utils.gui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A JFace wizard page whose subclass builds its contents (and sets them as the page's control) in
 * {@link #createPageContents(Composite)}.
 */
public abstract class WizardPageBase extends WizardPage {

    protected WizardPageBase(String pageName) {
        super(pageName);
    }

    @Override
    public void createControl(Composite parent) {
        // No control is set here; if createPageContents does not call setControl, the page has
        // none.
        createPageContents(parent);
    }

    /**
     * Builds the page in the parent; the implementation sets the page's control.
     */
    public abstract void createPageContents(Composite parent);
}
