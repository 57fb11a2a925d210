package app.utils.connman;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;

/**
 * Shows the URI of a connection to copy it: an SRV connection can be converted into the standard
 * format (its servers listed), and the shown connection can be tested.
 */
public class ConnectionTester extends BaseDialog {

    /** The connection whose URI is shown. */
    final Connection3 connection;

    /** Resolves the servers of an SRV connection (see {@link Connection3#convert}). */
    final ConnectionFinderBase finder;

    /** The connection in standard format, once converted; null before. */
    Connection3 convertedConnection;

    Text uriText;

    Button convertCheckbox;

    public ConnectionTester(final Shell parentShell, final Connection3 connection, final ConnectionFinderBase finder) {
        super(parentShell, true);
        this.connection = connection;
        this.finder = finder;
        setDialogTitle("Export URI");
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayouts.simpleGrid(1));

        final Label label = new Label(area, SWT.NONE);
        label.setText("URI of the connection '" + connection.getName() + "':");

        uriText = new Text(area, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
        uriText.setLayoutData(GridDataBuilder.create().grab(true, true).hint(480, 60).build());

        convertCheckbox = new Button(area, SWT.CHECK);
        convertCheckbox.setText("Convert the SRV URI into the standard format");
        // Only SRV URIs can be converted; for other schemes the checkbox stays disabled.
        convertCheckbox.setEnabled(connection.getUriScheme() == UriScheme.SRV);
        convertCheckbox.addSelectionListener(new ConvertToStandardListener(this, connection));

        final Button testButton = new Button(area, SWT.PUSH);
        testButton.setText("Test Connection");
        testButton.addSelectionListener(new ConnectionTestListener(this));

        // The checkbox starts off, so the original URI is shown first.
        updateState();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        final Button copyButton = createButton(parent, IDialogConstants.OK_ID, "Copy to Clipboard", true);
        // the listener closes the dialog once the URI is copied
        copyButton.addSelectionListener(new CopyUriListener(this));
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    /**
     * Left empty so OK does not close the dialog through the base class; CopyUriListener does the
     * copying and closing.
     */
    @Override
    protected void okPressed() {
        // CopyUriListener copies and closes
    }

    /** The connection shown: the converted one while the checkbox is on. */
    Connection3 getShownConnection() {
        // Falls back to the original connection until a converted one exists, or before the
        // checkbox is created.
        return convertCheckbox != null && convertCheckbox.getSelection() && convertedConnection != null
                ? convertedConnection : connection;
    }

    /** Shows the URI of the shown connection. */
    void updateState() {
        // Skips calls that arrive after the dialog's controls are disposed.
        if (UiThread.isDisposed(uriText)) {
            return;
        }
        uriText.setText(getShownConnection().getConnectionString());
    }

    /**
     * Opens a client for the shown connection in the background and pings the server; the result
     * is reported in a message box.
     */
    void testConnection() {
        // Taken on the display thread before the test starts, so toggling the checkbox during the
        // test does not change what is tested.
        final Connection3 tested = getShownConnection();
        final Shell shell = getShell();
        // Runs off the display thread so a slow or unreachable server does not freeze the dialog.
        final Thread thread = NamedThread.newFactory("Connection test").newThread(() -> {
            String error = null;
            // try-with-resources closes the client on success and failure; the ping on admin only
            // checks that the server answers.
            try (MongoClient client = MongoClients.create(tested.toClientSettings())) {
                client.getDatabase("admin").runCommand(new Document("ping", 1));
            } catch (Exception e) {
                Logger.warn(e, "Connection test of {0} failed", tested.getName());
                error = e.getMessage();
            }
            // Copied into a final local so the lambda can capture it.
            final String failure = error;
            // The result is shown only while the shell is alive; if the dialog was closed during
            // the test, no message appears.
            UiThread.runAsyncIfAlive(shell, () -> {
                if (failure == null) {
                    MessageDialogs.showMessage(shell, "Test Connection", "Connected to " + tested.getDisplayName() + ".");
                } else {
                    MessageDialogs.showMessage(shell, "Test Connection", "Could not connect to "
                            + tested.getDisplayName() + ":\n\n" + failure, true);
                }
            });
        });
        thread.start();
    }
}
