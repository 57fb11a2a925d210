/*
 * Asks the user to confirm, then wipes the collection history stored on disk and refreshes the
 * history panel's size text. It first disposes the tab items of open history dialogs, then closes
 * every registered database connection, then deletes each regular file under the history
 * directory. An IOException from walking or deleting is logged and shown to the user in an error
 * dialog.
 */
package t3.utils.gui.proxy;

import java.io.IOException;
import java.nio.file.Files;

import app.history.ui.CollectionHistoryUtils;
import app.history.pool.DatabaseRegistry;
import app.history.pool.SqliteDatabase;
import t3.utils.gui.dialogs.MessageDialogs;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.pmw.tinylog.Logger;

class ClearHistoryListener extends SelectionAdapter {

    final CollectionHistoryPanel historyView;
    final Button clearButton;

    ClearHistoryListener(CollectionHistoryPanel historyView, Button clearButton) {
        this.historyView = historyView;
        this.clearButton = clearButton;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        var confirmation = MessageDialogs.confirm(clearButton.getShell(),
            "Clear all Collection History items",
            """
                Are you sure you want to permanently clear all Collection History items?

                This action cannot be undone.""",
            "Clear"
        );

        // A declined confirmation leaves dialogs, connections and files untouched.
        if (!confirmation) {
            return;
        }

        var databaseDir = SqliteDatabase.historyDir;

        // If the history directory does not exist, nothing is closed or deleted and the size text
        // is not refreshed.
        if (!Files.exists(databaseDir)) {
            return;
        }

        try {
            // Close open dialogs

            for (var tab : CollectionHistoryUtils.findOpenDialogs()) {
                tab.getTabItem().dispose();
            }

            // Close all database connections

            DatabaseRegistry.closeAll();

            // Delete the database files

            try (var walk = Files.walk(databaseDir)) {
                // The walk is collected into a list before any deletion. Only regular files are
                // removed, so the directories stay. deleteIfExists tolerates a file that is
                // already gone.
                for (var filePath : walk.toList()) {
                    if (Files.isRegularFile(filePath)) {
                        Files.deleteIfExists(filePath);
                    }
                }
            }

            // Refresh list

            historyView.updateSizeText(historyView.computeHistorySize());

        } catch (IOException e) {
            // A failure partway leaves files deleted before it gone and skips the size refresh.
            Logger.error(e);
            MessageDialogs.showError(clearButton.getShell(), "Clear all Collection History items", e);
        }
    }

}
