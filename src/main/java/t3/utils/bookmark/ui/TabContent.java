package t3.utils.bookmark.ui;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import app.utils.ItemKind;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * A tab of a query manager dialog (saved queries, history): it builds its control and toolbar,
 * follows the dialog's show, hide and close, and acts on its selected entries.
 */
public interface TabContent {

    /**
     * @return What the tab's entries are called, e.g. "query"
     */
    ItemKind getQueryType();

    Composite createControl(Composite parent);

    void createToolbar(Composite parent);

    void onVisibilityChanged(boolean visible);

    void refreshSelection();

    /** Applies the selected entry (the dialog's Load button). */
    void handleLoadButton();

    /** Loads the selected entry into its editor. */
    void handleLoadAction();

    void deleteSelected();

    void onHide();

    void onDispose();

    void onClosed();

    /**
     * @return {@code true}, after telling the user, when no entry is selected
     */
    default boolean isSelectionInvalid(Composite parent, List<?> selection) {
        if (selection == null || selection.isEmpty()) {
            MessageDialogs.showError(parent.getShell(), "Failed Operation",
                    String.format("Please make sure you have selected a %s.", getQueryType()));
            return true;
        }
        return false;
    }

    /**
     * @return Whether the user confirms deleting the given number of entries
     */
    default boolean confirmDelete(Composite parent, int count) {
        ItemKind type = getQueryType();
        String what = count == 1 ? "the selected " + type.getDisplayName() : count + " selected " + type.getPluralName();
        return MessageDialogs.confirm(parent.getShell(), "Delete", "Are you sure you want to delete " + what + "?", "Delete");
    }
}
