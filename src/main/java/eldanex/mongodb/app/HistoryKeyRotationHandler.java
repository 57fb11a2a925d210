/*
 * Handles a master-key change in three steps. It first passes the old and new key stores to
 * CryptoHelper.rotateKey, then disposes every open collection history window, then closes all
 * databases held by DatabaseRegistry. If rotateKey throws, the later steps do not run.
 */
package eldanex.mongodb.app;

import app.history.ui.CollectionHistoryTab;
import app.history.ui.CollectionHistoryUtils;
import app.secure.store.CryptoHelper;
import app.history.pool.DatabaseRegistry;
import t3.utils.gui.dialogs.settings.security.KeyRotationHandler;
import t3.utils.ai.MasterKeyStore;

class HistoryKeyRotationHandler implements KeyRotationHandler {

    @Override
    public void onKeyRotation(MasterKeyStore previous, MasterKeyStore next) throws Exception {

        CryptoHelper.rotateKey(previous, next);

        for (CollectionHistoryTab dialog : CollectionHistoryUtils.findOpenDialogs()) {
            dialog.getShell().dispose();
        }

        DatabaseRegistry.closeAll();
    }

}
