/*
 * Lets the user pick a target database and collection for a document reference, starting from the
 * values given to the constructor. The database combo lists the connection's database names, while
 * loadCollections refills the collection combo asynchronously: it refreshes the chosen database on
 * the connection and posts the collection names, or the error, back to the display thread. Each
 * text change in either combo re-evaluates the Go to button, and on OK the combo texts are copied
 * into the fields that getDatabase and getCollection return.
 */
package app.utils.docsview;

import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public class ReferenceDialog extends BaseDialog {
    protected Connection2 connection;
    protected String referenceId, database, collection;

    private Combo databaseCombo, collectionCombo;
    private Label statusLabel;

    /**
     * Creates a new database/collection selection dialog.
     *
     * @param shell the parent shell for the dialog
     * @param connection DB connection
     * @param referenceId document reference ID value
     * @param database DB part of the reference
     * @param collection collection part of the reference.
     */
    public ReferenceDialog(Shell shell, Connection2 connection, String referenceId, String database, String collection) {
        super(shell);
        this.connection = connection;
        this.referenceId = referenceId;
        this.database = database;
        this.collection = collection;

        setDialogTitle("Follow Reference");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        var composite = (Composite) super.createDialogArea(parent);

        composite.setLayoutData(GridDataBuilder.create().align(4, 4).hint(450, -1).grab(true, true).build());

        new Label(composite, SWT.NONE).setText("Reference ID:");
        new Label(composite, SWT.NONE).setText(referenceId);

        new Label(composite, SWT.NONE).setText("Select target database:");
        databaseCombo = WidgetFactory.COMBO.create(composite);
        databaseCombo.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        // The given database text is set before the list is filled, so it is shown whether or not
        // it appears among the listed names.
        databaseCombo.setText(database);

        for (final String db : connection.getDatabaseNames()) {
            databaseCombo.add(db);
        }

        databaseCombo.addSelectionListener(new AsyncSelectionAdapter(this));

        // Modify listeners on both combos keep the Go to button in step with the typed text.
        databaseCombo.addModifyListener(event -> updateButtons());

        new Label(composite, SWT.NONE).setText("Select target collection where the ID is defined:");
        collectionCombo = WidgetFactory.COMBO.create(composite);
        collectionCombo.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());
        collectionCombo.setText(collection);

        collectionCombo.addModifyListener(event -> updateButtons());

        statusLabel = new Label(composite, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.create().align(4, 4).grab(true, false).build());

        // Collections for the initial database are fetched only after createDialogArea returns,
        // through the display's async queue.
        Display.getCurrent().asyncExec(this::loadCollections);

        return composite;
    }

    /**
     * Leaves the button alone when UiThread.isDisposed reports it unusable; otherwise enables it
     * only if neither combo text is empty, e.g. database "test" with an empty collection leaves it
     * disabled.
     */
    private void updateButtons() {
        Button okButton = getButton(IDialogConstants.OK_ID);

        if (UiThread.isDisposed(okButton)) {
            return;
        }

        okButton.setEnabled(!databaseCombo.getText().isEmpty() && !collectionCombo.getText().isEmpty());
    }

    /**
     * Captures both combo texts before anything changes, so the refresh and its callbacks work on
     * the database name as it was when the call started.
     */
    final void loadCollections() {
        var currentDatabaseValue = databaseCombo.getText();
        var currentCollectionValue = collectionCombo.getText();
        // Shortens the name for status text only; names up to 30 characters stay as they are, and
        // a 40-character name keeps its first 14 and last 14 characters around "..".
        var abbreviatedDatabase= StringUtils.abbreviateMiddle(currentDatabaseValue, "..", 30);

        try {
            // SWT's removeAll also clears the combo's text field, which is why the captured
            // collection text is put back straight after.
            collectionCombo.removeAll();
            collectionCombo.setText(currentCollectionValue);
            statusLabel.setText("Fetching collections for " + abbreviatedDatabase + " ...");

            // Both callbacks queue their widget work with UiThread.asyncExec on the collection
            // combo, so updates reach the display thread whichever thread invokes them.
            var onSuccess = (Consumer<List<String>>) colls -> UiThread.asyncExec(collectionCombo, () -> {
                statusLabel.setText("");

                for (var c : colls) {
                    collectionCombo.add(c);
                }
            });

            // On failure the status line, the log and an error dialog all report the exception.
            var onFailure = (Consumer<Throwable>) e -> UiThread.asyncExec(collectionCombo, () -> {
                statusLabel.setText("Failed to retrieve collections for " + abbreviatedDatabase);
                Logger.error(e);
                MessageDialogs.showError(getShell(), "Error Occurred", e);
            });

            // Collection names are read only when the refresh callback receives a null error.
            connection.refreshDatabase(currentDatabaseValue, error -> {
                if (error != null) {
                    onFailure.accept(error);
                } else {
                    var collections = connection.getCollectionNames(currentDatabaseValue, false, true);

                    onSuccess.accept(collections);
                }
            });
        } catch (final Exception e) {
            // Handles exceptions thrown while starting the load; unlike the async failure path, it
            // shows no dialog.
            statusLabel.setText("Failed to retrieve collections for " + abbreviatedDatabase);
            Logger.error(e);
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is labelled Go to and is the default button.
        createButton(parent, IDialogConstants.OK_ID,     "Go to",  true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected void okPressed() {
        // The combo texts are copied before super.okPressed closes the dialog, because the widgets
        // are disposed afterwards while the getters must still return the choice.
        database = databaseCombo.getText();
        collection = collectionCombo.getText();

        super.okPressed();
    }

    /**
     * Returns the constructor value until OK is pressed; a cancelled dialog leaves the original
     * value.
     */
    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
