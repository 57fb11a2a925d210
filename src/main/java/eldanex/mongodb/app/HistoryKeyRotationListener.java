/*
 * Listener for a master-key change that follows the same three steps as the handler. It passes
 * both key stores to CryptoHelper.rotateKey, disposes each open collection history window's shell,
 * and closes every registry database. An exception at any step skips the steps after it.
 */
package eldanex.mongodb.app;

import app.history.ui.CollectionHistoryTab;
import app.history.ui.CollectionHistoryUtils;
import app.secure.store.CryptoHelper;
import app.history.pool.DatabaseRegistry;
import t3.utils.gui.dialogs.settings.security.KeyRotationListener;
import t3.utils.ai.MasterKeyStore;

class HistoryKeyRotationListener implements KeyRotationListener {
    @Override
    public void onKeyRotation(MasterKeyStore previous, MasterKeyStore next) throws Exception {
        CryptoHelper.rotateKey(previous, next);

        for (CollectionHistoryTab dialog : CollectionHistoryUtils.findOpenDialogs()) {
            dialog.getShell().dispose();
        }

        DatabaseRegistry.closeAll();
    }
}
