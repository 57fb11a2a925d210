package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The line under the index list: how many indexes the collection has and their total size, and
 * the state of the last index operation.
 */
public class StatusBar extends Composite {

    private final Label summaryLabel;
    private final Label statusIcon;
    private final Label statusLabel;

    StatusBar(Composite parent) {
        super(parent, SWT.NONE);
        setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // Three columns: summary, status icon and status text. Only the summary grabs spare width,
        // which keeps the status at the right edge.
        setLayout(LayoutFactory.create().numColumns(3).margins(0, 0).build());
        summaryLabel = new Label(this, SWT.NONE);
        summaryLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        statusIcon = new Label(this, SWT.NONE);
        statusLabel = new Label(this, SWT.NONE);
    }

    /** Shows the number of indexes and their total size in bytes. */
    void update(int count, Number totalSize) {
        summaryLabel.setText(TextUtils.pluralize(count, "index") + ", total size " + TextUtils.formatSize(totalSize));
        // Lay out again, including children, so the label resizes to the new text instead of
        // clipping it.
        layout(true, true);
    }

    public void setStatus(String message, IndexStatus status) {
        // Any status other than SUCCESS or FAILED, null included, shows the Info icon.
        IconKey icon = status == IndexStatus.SUCCESS ? IconKey.Success
                : status == IndexStatus.FAILED ? IconKey.Error : IconKey.Info;
        statusIcon.setImage(IconManager.getIcon(icon));
        statusLabel.setText(message);
        layout(true, true);
    }

    void clearMessage() {
        // A null image clears the icon; the empty text clears the message.
        statusIcon.setImage(null);
        statusLabel.setText("");
        layout(true, true);
    }
}
