package t3.utils.gui.proxy;

import t3.utils.ai.Endpoint;

/**
 * Callback over a pair of endpoints whose body may throw any checked exception.
 */
public interface ThrowingBiConsumer {
    void apply(Endpoint endpoint1, Endpoint endpoint2) throws Exception;
}
