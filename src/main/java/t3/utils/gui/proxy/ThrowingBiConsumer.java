package t3.utils.gui.proxy;

import t3.utils.ai.MasterKeyStore;

/**
 * Callback over a pair of key stores whose body may throw any checked exception.
 */
public interface ThrowingBiConsumer {
    void apply(MasterKeyStore current, MasterKeyStore target) throws Exception;
}
