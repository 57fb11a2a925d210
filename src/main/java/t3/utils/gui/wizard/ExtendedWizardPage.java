package t3.utils.gui.wizard;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A wizard page whose content is built by {@link #createPageContent(Composite)} and which is
 * refreshed each time it is shown.
 */
public abstract class ExtendedWizardPage extends WizardPage {

    protected ExtendedWizardPage(String pageName) {
        super(pageName);
    }

    @Override
    public final void createControl(Composite parent) {
        // The page's control is this wrapping composite, so subclasses never call setControl. It
        // has no layout yet; createPageContent must set one.
        Composite content = new Composite(parent, SWT.NONE);
        createPageContent(content);
        setControl(content);
    }

    protected abstract void createPageContent(Composite parent);

    /**
     * Brings the page's widgets up to date with the wizard's model.
     */
    public void refresh() {
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Refreshed before the page is shown, so it never appears with stale values; hiding it
            // does not refresh it.
            refresh();
        }
        super.setVisible(visible);
    }

    public boolean hasErrorMessage() {
        return getErrorMessage() != null;
    }

    public void clearErrorMessage() {
        // A null message removes the message from the title area.
        setErrorMessage(null);
    }

    /** Shows the message in the page's title area until it is cleared. */
    public void showErrorMessage(String message) {
        setErrorMessage(message);
    }

    /**
     * Adds a header with a bold title and a description line spanning the parent's columns.
     */
    protected Composite createHeader(Composite parent, String title, String description) {
        Composite header = new Composite(parent, SWT.NONE);
        // The header spans all columns of a GridLayout parent; any other layout counts as one
        // column.
        int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, columns, 1));
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 15;
        layout.marginHeight = 10;
        header.setLayout(layout);
        Label titleLabel = new Label(header, SWT.NONE);
        titleLabel.setFont(JFaceResources.getBannerFont());
        // Null title or description becomes empty text, since SWT labels do not take null.
        titleLabel.setText(title == null ? "" : title);
        // WRAP together with the horizontal fill lets the description wrap at the header's width.
        Label descriptionLabel = new Label(header, SWT.WRAP);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        descriptionLabel.setText(description == null ? "" : description);
        return header;
    }
}
