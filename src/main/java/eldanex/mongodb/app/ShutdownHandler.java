package eldanex.mongodb.app;

import java.util.List;

import app.history.pool.DatabaseRegistry;
import app.secure.store.CryptoHelper;
import app.history.ui.CollectionHistoryTab;
import app.history.ui.CollectionHistoryUtils;
import t3.utils.gui.proxy.ThrowingBiConsumer;
import t3.utils.ai.Endpoint;

class ShutdownHandler implements ThrowingBiConsumer {
    @Override
    public void apply(Endpoint endpoint1, Endpoint endpoint2) throws Exception {
        // The key is rotated first, before the history tabs and databases are closed.
        CryptoHelper.rotateKey(endpoint1, endpoint2);

        // close all collection history tabs
        for(CollectionHistoryTab colTab : (List<CollectionHistoryTab>) CollectionHistoryUtils.findOpenDialogs()) {
            colTab.getTabItem().dispose();
        }

        // close the databases
        DatabaseRegistry.closeAll();
    }
}
