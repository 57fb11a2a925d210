package t3.eldanex.gui.migration.lookup;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * A wizard that starts with a choice (its start page, {@link LookupStartPage}) and goes on to the
 * page that the choice's details are entered on.
 */
public abstract class MigrationWizard extends Wizard {
    /** The page after the start page. */
    IWizardPage nextPage;

    /** Adds the start page showing the panel, then the page it leads to. */
    protected void addStartPage(WizardPanel start, IWizardPage next) {
        addPage(new LookupStartPage(this, start));
        addPage(next);
        this.nextPage = next;
    }

    @Override
    public boolean canFinish() {
        return nextPage != null && getContainer().getCurrentPage() == nextPage && nextPage.isPageComplete();
    }
}
