package t3.eldanex.gui.migration.lookup;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A migration wizard page showing a {@link WizardPanel}: the page is complete while the panel
 * is.
 */
public class PanelWizardPage extends WizardPage {
    final WizardPanel panel;

    public PanelWizardPage(WizardPanel panel) {
        super(panel.getTitle());
        this.panel = panel;
        setTitle(panel.getTitle());
        setDescription(panel.getDescription());
        panel.setOnChange(() -> setPageComplete(panel.isComplete()));
    }

    @Override
    public void createControl(Composite parent) {
        setControl(panel.createControl(parent));
        setPageComplete(panel.isComplete());
    }
}
