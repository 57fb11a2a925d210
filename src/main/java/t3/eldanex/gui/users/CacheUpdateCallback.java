/*
 * Callback for a role lookup. It stores the result in the owner's cache under its key, and redraws
 * the roles only if the trimmed filter text still equals that key.
 */
package t3.eldanex.gui.users;

import com.google.common.base.Function;

import java.util.List;

class CacheUpdateCallback implements Function<List, Void> {

    public Void onResult(List roles) {
        // Results that arrive after the shell has closed are dropped.
        if (owner.shell.isDisposed()) {
            return null;
        }

        owner.cache.put(key, roles);

        if (owner.filterText.getText().trim().equals(key)) {
            owner.showRoles(key);
        }

        return null;
    }

    @Override
    public Void apply(List roles) {
        return onResult(roles);
    }

    final RoleCache owner;
    final String key;

    CacheUpdateCallback(RoleCache owner, String key) {
        this.owner = owner;
        this.key = key;
    }
}
