package t3.eldanex.gui.migration.lookup;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The content of one page of a migration wizard: its title and description, its controls, and
 * whether what it holds is complete; it tells its page when that changes.
 */
public abstract class WizardPanel {
    private final String title;
    private final String description;
    private Runnable onChange = () -> { };

    protected WizardPanel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Builds the panel's controls in the page. */
    public abstract Control createControl(Composite parent);

    /** Whether the wizard may go on from the panel's page. */
    public boolean isComplete() {
        return true;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    /** Called by the panel when what it holds changed. */
    protected void changed() {
        onChange.run();
    }
}
