/*
 * A two-column row with a fixed info icon on the left and a wrapping message label on the right.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class InfoMessagePanel extends Composite {
    public InfoMessagePanel(Composite parent, String message) {
        super(parent, SWT.NONE);
        // Two columns: the first holds the icon, the second the text. There are 10 pixels between
        // the columns and no vertical spacing.
        this.setLayout(LayoutFactory.create().numColumns(2).spacing(10, 0).build());
        Label iconLabel = new Label(this, SWT.NONE);
        // The icon is centred and pinned to the top.
        iconLabel.setLayoutData(GridDataBuilder.create().alignment(SWT.CENTER, SWT.TOP).build());
        iconLabel.setImage(IconManager.getIcon(IconKey.Info));
        // Long messages wrap inside the grabbed space.
        Label textLabel = new Label(this, SWT.WRAP);
        // Grabbing in both directions lets the text column take all the leftover width. Without
        // that, SWT.WRAP has no width to wrap within.
        textLabel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        textLabel.setText(message);
    }
}
