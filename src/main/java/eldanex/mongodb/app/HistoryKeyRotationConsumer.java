/*
 * Moves stored data from the previous master key to the next one, then closes every open
 * collection history tab and all registry databases so none of them stays open across the key
 * change.
 */
package eldanex.mongodb.app;

import app.history.pool.DatabaseRegistry;
import app.secure.store.CryptoHelper;
import app.history.ui.CollectionHistoryTab;
import app.history.ui.CollectionHistoryUtils;
import t3.utils.gui.proxy.ThrowingBiConsumer;
import t3.utils.ai.MasterKeyStore;

class HistoryKeyRotationConsumer implements ThrowingBiConsumer {
    @Override
    public void apply(MasterKeyStore previous, MasterKeyStore next) throws Exception {
        // If rotation throws, the tabs and databases stay open, because the exception leaves
        // before the closing steps.
        CryptoHelper.rotateKey(previous, next);

        // close all collection history tabs
        for(CollectionHistoryTab colTab : CollectionHistoryUtils.findOpenDialogs()) {
            colTab.getTabItem().dispose();
        }

        // close the databases
        DatabaseRegistry.closeAll();
    }
}
