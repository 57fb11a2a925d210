package t3.utils.export.connection2;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.connman.Connection2;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.LayoutFactory;

/**
 * Shows either a link that asks the user to connect (the placeholder) or the chosen connection,
 * database and collection with a link that resets the choice. The connect link runs the callbacks'
 * primary action, the reset link their secondary one.
 */
public class PlaceholderPane extends Composite {

    private final ConnectionCallbacks callbacks;
    private final StackLayout stack = new StackLayout();
    private final Composite placeholderPanel;
    private final Composite connectionPanel;
    private final CLabel connectionLabel;

    public PlaceholderPane(Composite parent, ConnectionCallbacks callbacks, String placeholderText, String iconPath) {
        super(parent, SWT.NONE);
        this.callbacks = callbacks;
        setLayout(stack);

        placeholderPanel = new Composite(this, SWT.NONE);
        placeholderPanel.setLayout(LayoutFactory.create().columns(2).build());
        // The icon label is created even without an icon, so the link stays in the second column.
        Label icon = new Label(placeholderPanel, SWT.NONE);
        if (iconPath != null) {
            icon.setImage(IconManager.getIconByName(iconPath));
        }
        Link link = new Link(placeholderPanel, SWT.NONE);
        // The placeholder text goes inside Link markup, so it is read as markup too.
        link.setText("<a>" + placeholderText + "</a>");
        link.addSelectionListener(new ActionListenerAdapter(this, callbacks));

        connectionPanel = new Composite(this, SWT.NONE);
        connectionPanel.setLayout(LayoutFactory.create().columns(2).build());
        connectionLabel = new CLabel(connectionPanel, SWT.NONE);
        if (iconPath != null) {
            connectionLabel.setImage(IconManager.getIconByName(iconPath));
        }
        Link resetLink = new Link(connectionPanel, SWT.NONE);
        resetLink.setText("(<a>reset</a>)");
        // The reset link only calls the secondary action; the pane goes back to the placeholder
        // only when clear() is called.
        resetLink.addListener(SWT.Selection, e -> callbacks.handleSecondary());

        // Without a top control the StackLayout shows neither panel, so the placeholder is chosen
        // at once.
        clear();
    }

    /**
     * Asks for a connection, as a click on the placeholder link does.
     */
    public void open() {
        callbacks.handlePrimary();
    }

    /**
     * Shows the connection, with the database and collection where given (either may be null).
     */
    public void show(Connection2 connection, String database, String collection) {
        // The connection must not be null; a null display name shows as empty. Example: "Local >
        // shop > orders".
        StringBuilder text = new StringBuilder(StringUtils.defaultString(connection.getDisplayName()));
        for (String part : new String[] {database, collection}) {
            if (part != null) {
                text.append(" > ").append(part);
            }
        }
        connectionLabel.setText(text.toString());
        // Setting topControl alone changes nothing on screen; the layout call below makes the swap
        // visible.
        stack.topControl = connectionPanel;
        layout(true, true);
    }

    /**
     * Shows the placeholder link again.
     */
    public void clear() {
        stack.topControl = placeholderPanel;
        layout(true, true);
    }
}
