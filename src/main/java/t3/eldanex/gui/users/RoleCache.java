package t3.eldanex.gui.users;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.ThrowableMessages;
import t3.utils.access.PrivilegeEntry;

/**
 * The roles of each database read with rolesInfo, kept by database name (the filter key). Typing a
 * database shows its cached roles, or reads them in the background and shows them when they come.
 */
class RoleCache {

    final RoleEditor editor;
    final Shell shell;
    final Text filterText;
    final RoleListPanel listPanel;
    /**
     * Raw lists of PrivilegeEntry, cast when read. A key that is present means that database was
     * read; reload clears them all.
     */
    final Map<String, List> cache = new HashMap<>();

    RoleCache(RoleEditor editor, RoleListPanel listPanel) {
        this.editor = editor;
        this.listPanel = listPanel;
        this.shell = listPanel.getShell();
        this.filterText = listPanel.databaseText;
        // Every change of the field runs show, so each new key typed that isn't cached starts its
        // own read.
        filterText.addModifyListener(e -> show());
    }

    /** The database typed in the filter. */
    String key() {
        return filterText.getText().trim();
    }

    /** Shows the roles of the typed database, reading them first unless they are cached. */
    void show() {
        String key = key();
        if (cache.containsKey(key)) {
            showRoles(key);
        } else if (!key.isEmpty()) {
            load(key);
        }
    }

    /** Forgets every cached database and shows the typed one again. */
    void reload() {
        cache.clear();
        show();
    }

    void load(String key) {
        editor.setStatus("Loading the roles of " + key + "...");
        // The read runs off the UI thread; asyncExec brings the result back so widgets are touched
        // only on the UI thread.
        CompletableFuture.supplyAsync(() -> editor.roleManager.getRoles(editor.getConnection(), key, true, true))
                .whenComplete((roles, error) -> shell.getDisplay().asyncExec(() -> {
                    if (error != null) {
                        Logger.warn(error, "Cannot read the roles of {}", key);
                        // The tab may have been closed while the read ran.
                        if (!shell.isDisposed()) {
                            editor.setStatus("Failed: " + ThrowableMessages.getMessage(error));
                        }
                        return;
                    }
                    new CacheUpdateCallback(this, key).apply(roles);
                }));
    }

    void showRoles(String key) {
        // show calls this only for a cached key.
        List roles = cache.get(key);
        listPanel.list.removeAll();
        for (Object role : roles) {
            listPanel.list.add(((PrivilegeEntry) role).getName());
        }
        editor.setStatus(roles.size() + " roles in " + key);
    }

    /**
     * @return The role of the typed database with the name, or {@code null}
     */
    PrivilegeEntry find(String name) {
        return find(name, key());
    }

    /**
     * @return The cached role with the name and database, or {@code null}
     */
    PrivilegeEntry find(String name, String database) {
        List roles = cache.get(database);
        if (roles != null) {
            for (Object role : roles) {
                PrivilegeEntry entry = (PrivilegeEntry) role;
                // The match is exact and case-sensitive, and the first match wins.
                if (entry.getName().equals(name)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
