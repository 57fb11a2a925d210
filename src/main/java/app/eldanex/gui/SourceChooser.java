package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.ContextMenuItem;
import t3.utils.export.ExportNameProvider;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Shows the source (or target) of a tool as a line of text, with a link that changes it and a menu
 * button for the other actions given: refresh, change the scan method, copy the description.
 * Nodes dragged from the navigator and dropped on it are handed to the drop callback.
 */
public class SourceChooser extends Composite {

    private final Supplier<StyledString> labelSupplier;
    private final boolean warning;
    private final StyledText label;
    private ChangeSourceAction action;

    /** Changes the source; run by the link. */
    final Runnable callback;
    /** Reads the source again; run by the menu's Refresh item. */
    final Runnable selectionCallback;
    /** The change link. */
    final Link linkLabel;
    /** The control the menu opens under, or null without a menu. */
    final Control anchor;
    /** Shown while the pointer is over the text. */
    String tooltipText;
    /** Whether a drag over the chooser is highlighting it. */
    boolean dropHighlighted;

    public SourceChooser(Composite parent, ChangeSourceAction action, Supplier<StyledString> labelSupplier,
            Runnable onChange, Consumer<List> onDrop) {
        this(parent, action, labelSupplier, onChange, null, null, null, onDrop);
    }

    public SourceChooser(Composite parent, ChangeSourceAction action, Supplier<StyledString> labelSupplier,
            Runnable onChange, Runnable onRefresh, Runnable onChangeScan, Runnable onCopy, Consumer<List> onDrop) {
        this(parent, action, labelSupplier, onChange, onRefresh, onChangeScan, onCopy, onDrop, false, false);
    }

    public SourceChooser(Composite parent, ChangeSourceAction action, Supplier<StyledString> labelSupplier,
            Runnable onChange, Runnable onRefresh, Runnable onChangeScan, Runnable onCopy, Consumer<List> onDrop,
            boolean warning, boolean readOnly) {
        this(parent, action, labelSupplier, onChange, onRefresh, onChangeScan, onCopy, onDrop, warning, readOnly, false);
    }

    /**
     * @param warning      whether the text shows in the warning colour, as for a source that can no
     *                     longer be read
     * @param readOnly     whether the source cannot be changed: no link, menu or drop
     * @param hoverTooltip whether the description is shown while the pointer is over the text
     */
    public SourceChooser(Composite parent, ChangeSourceAction action, Supplier<StyledString> labelSupplier,
            Runnable onChange, Runnable onRefresh, Runnable onChangeScan, Runnable onCopy, Consumer<List> onDrop,
            boolean warning, boolean readOnly, boolean hoverTooltip) {
        super(parent, SWT.NONE);
        this.action = action;
        this.labelSupplier = labelSupplier;
        this.callback = onChange;
        this.selectionCallback = onRefresh;
        this.warning = warning;
        setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        setLayout(layout);

        OwnedComposite textArea = new OwnedComposite(this, this, SWT.NONE);
        textArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout textLayout = new GridLayout(1, false);
        textLayout.marginWidth = 0;
        textLayout.marginHeight = 0;
        textArea.setLayout(textLayout);
        label = new StyledText(textArea, SWT.READ_ONLY | SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label.setBackground(getBackground());
        if (hoverTooltip) {
            label.addMouseTrackListener(new HoverTooltipListener(this, label, SWT.NONE));
        }

        linkLabel = new Link(this, SWT.NONE);
        linkLabel.setVisible(!readOnly && onChange != null);
        linkLabel.addSelectionListener(new RunCallbackListener(this));

        if (!readOnly && (onRefresh != null || onChangeScan != null || onCopy != null)) {
            Label menuButton = new Label(this, SWT.NONE);
            menuButton.setImage(IconManager.getIcon(IconKey.ExpandDown));
            Menu menu = new Menu(menuButton);
            if (onRefresh != null) {
                ContextMenuItem refresh = new ContextMenuItem(menu, SWT.PUSH);
                refresh.setText("Refresh");
                refresh.addSelectionListener(new SourceRefreshListener(this));
            }
            if (onChangeScan != null) {
                ContextMenuItem scan = new ContextMenuItem(menu, SWT.PUSH);
                scan.setText("Change scan method...");
                scan.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onChangeScan.run()));
            }
            if (onCopy != null) {
                ContextMenuItem copy = new ContextMenuItem(menu, SWT.PUSH);
                copy.setText("Copy");
                copy.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> onCopy.run()));
            }
            anchor = menuButton;
            menuButton.addMouseListener(new MenuLocationMouseAdapter(this, menu));
        } else {
            anchor = null;
        }

        if (!readOnly && onDrop != null) {
            new HighlightDropTarget(this, this, onDrop);
            new HighlightDropTarget(this, label, onDrop);
        }
        refresh();
    }

    /** Shows the link for another action, such as "Change target" once a target is chosen. */
    public void setAction(ChangeSourceAction action) {
        this.action = action;
        refresh();
    }

    /** The source changed: its text is read again. */
    public void setSource(Object source) {
        refresh();
    }

    /** The source changed: its text is read again. */
    public void update(Object source) {
        refresh();
    }

    /** The source changed: its text is read again. */
    public void setFormatter(Object source) {
        refresh();
    }

    /** Shows the provider's title while the pointer is over the text. */
    public void setSelectionText(ExportNameProvider names) {
        this.tooltipText = names == null ? null : names.getTitle();
    }

    /** Shows the description of the chosen target while the pointer is over the text. */
    public void setTargetDescription(String description) {
        this.tooltipText = description;
    }

    /** Reads the text again and shows the link for the current action. */
    public void refresh() {
        if (isDisposed()) {
            return;
        }
        StyledString text = labelSupplier == null ? null : labelSupplier.get();
        if (text == null) {
            text = new StyledString("");
        }
        label.setText(text.getString());
        label.setStyleRanges(text.getStyleRanges());
        label.setForeground(warning ? getDisplay().getSystemColor(SWT.COLOR_DARK_RED) : null);
        linkLabel.setText("<a>" + action.getText() + "</a>");
        layout(true, true);
    }
}
