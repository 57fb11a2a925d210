/*
 * Shows the license agreement text with an agree/disagree radio pair, and lets the wizard move on
 * only while agree is selected. Disagree starts selected. AgreeSelectionListener updates page
 * completion when the agree button changes, while canFlipToNextPage and canFinish read the button
 * state directly.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.eula.EulaManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class EulaPage extends BaseActivationPage {
    public EulaPage(String pageName) {
        super(pageName);
    }

    /**
     * Package-visible so AgreeSelectionListener can read it. It is null until buildContent runs,
     * so canFlipToNextPage and canFinish throw if called before then.
     */
    Button agreeButton;

    @Override
    void buildContent(Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.fillDefaults().extendedMargins(30, 20, 30, 0).create());
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        final Label label = new Label(composite, SWT.NONE);
        label.setText("End user license agreement");
        label.setFont(getTitleFont());
        EulaManager.getInstance().createEulaText(composite);

        UiThread.createSeparator(parent);
        final Composite buttonsComposite = new Composite(parent, SWT.NONE);
        buttonsComposite.setLayout(LayoutFactory.fillDefaults().numColumns(2).extendedMargins(30, 30, 10, 20).create());
        buttonsComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.FILL).grab(true, false).create());
        agreeButton = new Button(buttonsComposite, SWT.RADIO);
        agreeButton.setText("I agree \t");
        final Button disagreeButton = new Button(buttonsComposite, SWT.RADIO);
        disagreeButton.setText("I don't agree");
        // Starts on disagree, so a newly built page cannot advance until the user explicitly picks
        // agree.
        disagreeButton.setSelection(true);
        buttonsComposite.forceFocus();
        // SWT also sends a selection event to a radio button that loses its selection, so picking
        // disagree clears completion through this same listener.
        agreeButton.addSelectionListener(new AgreeSelectionListener(this));

        createFooter(parent);
    }


    @Override
    @Nonnull
    public PageId getPageId() {
        return PageId.Eula;
    }


    @Override
    public boolean canFlipToNextPage() {
        return agreeButton.getSelection();
    }


    public boolean canFinish() {
        return agreeButton.getSelection();
    }
}
