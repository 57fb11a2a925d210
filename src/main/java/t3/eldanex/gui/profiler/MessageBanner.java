package t3.eldanex.gui.profiler;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * A message across the top of the profiler tab, coloured by its kind; a dismissible one has a
 * button that hides it. A hidden banner takes no space.
 */
class MessageBanner extends Composite {

    private final StyledText text;
    private final ToolItem closeItem;

    MessageBanner(Composite parent, MessageType type) {
        super(parent, SWT.NONE);
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Two columns: the message text and the dismiss button.
        setLayout(LayoutFactory.grid().numColumns(2).margins(8, 8, 5, 5).build());
        // WRAP makes long messages wrap instead of widening the tab.
        text = new StyledText(this, SWT.READ_ONLY | SWT.WRAP);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        closeItem = new ToolItem(toolBar, SWT.PUSH);
        closeItem.setImage(IconManager.getIcon(IconKey.Cancel));
        closeItem.setToolTipText("Dismiss");
        // Dismissing only hides the banner; show brings it back.
        closeItem.addListener(SWT.Selection, e -> hide());
        setType(type);
    }

    void setType(MessageType type) {
        // The banner, the text and the toolbar all take the colour, so no part shows the default
        // background.
        setBackground(type.getBackgroundColor());
        text.setBackground(type.getBackgroundColor());
        closeItem.getParent().setBackground(type.getBackgroundColor());
    }

    void setMessage(StyledString message) {
        text.setText(message.getString());
        // Styles are set after the text, since setText on a StyledText drops existing style
        // ranges.
        text.setStyleRanges(message.getStyleRanges());
    }

    void setDismissible(boolean dismissible) {
        // Only the toolbar is hidden; its grid cell keeps its place.
        closeItem.getParent().setVisible(dismissible);
    }

    void show() {
        setShown(true);
    }

    void hide() {
        setShown(false);
    }

    private void setShown(boolean shown) {
        // The cast relies on the GridData set in the constructor; exclude takes the hidden banner
        // out of the parent's grid, so it leaves no gap.
        setVisible(shown);
        ((GridData) getLayoutData()).exclude = !shown;
        // The parent and all its descendants are laid out again, so the controls below move up or
        // down.
        getParent().layout(true, true);
    }
}
