package t3.eldanex.gui.tips;

import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import t3.utils.progress.ProgressTracker;

/**
 * Makes the plain Quickstart panel: the getting-started tips of the application, each marked once
 * the user has tried it.
 */
public final class StandardTabFactory {

    private StandardTabFactory() {
    }

    public static BaseTipPanel create(Composite parent) {
        return new TipListPanel(parent);
    }

    /**
     * The tips as a list of labels.
     */
    static final class TipListPanel extends BaseTipPanel {

        private final Composite list;

        TipListPanel(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new GridLayout(1, false));

            Label heading = new Label(this, SWT.NONE);
            heading.setText("Welcome to " + AppInfo.getName());
            heading.setFont(JFaceResources.getHeaderFont());

            Label intro = new Label(this, SWT.WRAP);
            intro.setText("Get started with these steps:");

            list = new Composite(this, SWT.NONE);
            // There are two columns, mark and text, so every tip adds exactly two labels in that
            // order.
            list.setLayout(new GridLayout(2, false));
            list.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            fillTips();
        }

        private void fillTips() {
            // The set holds the topics that are done, and each tip is looked up in it with
            // contains.
            Set done = ProgressTracker.INSTANCE.getProgress();
            for (Object tip : TipRegistry.basicTips) {
                TipTopic topic = (TipTopic) tip;
                Label mark = new Label(list, SWT.NONE);
                // A check mark means the tip is done; a bullet means it is still to do.
                mark.setText(done.contains(topic) ? "\u2713" : "\u2022");
                mark.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
                Label text = new Label(list, SWT.WRAP);
                text.setText(topic.getTitle() + "\n" + topic.getDescription());
                text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            }
        }

        /**
         * Shows which tips are done now.
         */
        @Override
        public void onRefresh() {
            // A refresh that comes after disposal does nothing.
            if (isDisposed()) {
                return;
            }
            // The old labels must be disposed first, or every refresh would add another full set
            // of tips.
            for (Control child : list.getChildren()) {
                child.dispose();
            }
            fillTips();
            // The layout runs deeply because all the labels below the list are new and need their
            // sizes worked out.
            layout(true, true);
        }
    }
}
