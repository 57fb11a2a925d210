/*
 * Callback that, given a user result, reloads the user tab unless its shell has been disposed by
 * then; the user value itself is not used.
 */
package t3.eldanex.gui.users;

import com.google.common.base.Function;

import t3.utils.access.DbUser;

class TreeLoadCallback implements Function<DbUser, Void> {
    @Override
    public Void apply(DbUser user) {
        if (tab.shell.isDisposed()) {
            return null;
        }

        tab.reload();
        return null;
    }

    final UserTab tab;

    TreeLoadCallback(UserTab tab) {
        this.tab = tab;
    }
}
