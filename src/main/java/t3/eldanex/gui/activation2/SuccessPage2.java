/*
 * Builds the final page shown after a successful activation and fills it in on each refresh from
 * the activated and current license contexts. buildContent creates the widgets with placeholder
 * text. refresh then sets the title, shows the trial length or hides the trial block, and writes a
 * closing message about what happens after a trial. It finishes by laying out the page again.
 * hideTrialInfo collapses the trial line and the separator together. Back and forward navigation
 * both return null.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.common.licensing.AppContext;
import t3.common.licensing.TrialLicense;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class SuccessPage2 extends BaseActivationPage {
    private Composite content;
    private Label title;
    private Label wellDone;
    /**
     * Holds the separator between the title block and the closing message; it is hidden together
     * with the trial line.
     */
    private Label currentCtx;
    private Link link;

    public SuccessPage2(String pageName) {
        super(pageName);
    }

    @Override
    void buildContent(Composite parent) {
        // -------------------------------------------- content -------------------------------------------------------
        content = new Composite(parent, SWT.NONE);
        content.setLayout(LayoutFactory.fillDefaults().extendedMargins(30, 30, 30, 0).spacing(0, 15).create());
        content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        // ------------------------------------------ title area -------------------------------------------------------
        Composite titleComposite = new Composite(content, SWT.NONE);
        titleComposite.setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        titleComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label icon = new Label(titleComposite, SWT.NONE);
        icon.setImage(IconManager.getIcon(IconKey.RegistrationSuccess));

        Composite titleAndTrialComposite = new Composite(titleComposite, SWT.NONE);
        titleAndTrialComposite.setLayout(LayoutFactory.fillDefaults().create());
        titleAndTrialComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        title = (Label) UiThread.createWrappedText(titleAndTrialComposite, false);
        title.setText("Thank you for activating Studio 3T");
        title.setFont(getTitleFont());

        wellDone = new Label(titleAndTrialComposite, SWT.NONE);
        // Placeholder: refresh replaces it with the real day count for a trial, or hides it.
        wellDone.setText("Your XX day full product trial is now active.");
        // ------------------------------------------ content area -----------------------------------------------------
        currentCtx = UiThread.createSeparator(content);
        link = (Link) UiThread.createWrappedText(content, true);
        UiThread.openLinksInBrowser(link);
    }

    /**
     * Both steps are needed, because an invisible control still takes space in a GridLayout until
     * exclude is set. The casts require GridData layout data, and the change only shows after the
     * next layout, which refresh triggers.
     */
    private void hideTrialInfo() {
        wellDone.setVisible(false);
        ((GridData) wellDone.getLayoutData()).exclude = true;
        currentCtx.setVisible(false);
        ((GridData) currentCtx.getLayoutData()).exclude = true;
    }




    @Override
    public void refresh() {
        AppContext activatedContext = AppInfo.getActivatedContext();
        // Despite its name this holds the current context, which may or may not be a trial. The
        // title appends the activated edition only when it is not a trial.
        AppContext trialContext = AppInfo.getCurrentContext();

        String titleText = "Thank you for activating Studio 3T " + (trialContext.isTrial() ? "" : activatedContext.getEdition().displayString());
        title.setText(titleText);

        // Skips the trial-line updates if either widget is disposed, since changing a disposed SWT
        // widget throws. The title and the link are still updated.
        if (!UiThread.isAnyDisposed(new Widget[]{wellDone, currentCtx})) {
            if (activatedContext.isPaidLicense()) {
                hideTrialInfo();
            } else if (trialContext.isTrial()) {
                // Only reached when the current context reports a trial, and the cast requires it
                // to be a TrialLicense. For example, 30 trial days gives "Your 30 day full product
                // trial is now active."
                int days = ((TrialLicense) trialContext).getTrialDays();
                wellDone.setText("Your " + days + " day full product trial is now active.");
            } else {
                // Neither paid nor trial: the state is logged and the trial block is hidden rather
                // than left showing the placeholder.
                Logger.error("Couldn't update success login page correctly.");
                hideTrialInfo();
            }
        }

        if (trialContext.isTrial()) {

            String edition = activatedContext.getEdition().displayString();
            // For a trial, an activated context that requires purchase gets a purchase link;
            // otherwise the text names the edition the copy reverts to.
            String linkRawText = "Once the trials ends " +
                    (activatedContext.requiresPurchase() ?
                            "you will need to <a href=\"" + AppInfo2.TRIAL_PURCHASE_URL + "\">purchase a license</a>.":
                            " your copy will revert to the " + edition + " edition.");
            link.setText(linkRawText);

        } else {
            String edition = activatedContext.getEdition().displayString();
            link.setText("You can now use all the features of the " + edition + " edition.");
        }

        // Recursive relayout of the parent so excluded widgets collapse and the new wrapped text
        // re-flows; without it the earlier sizes remain.
        content.getParent().layout(true, true);
    }

    @Override
    @Nonnull
    public PageId getPageId() {
        return PageId.Finish;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }

    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
