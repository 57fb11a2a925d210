package app.history.pool;

import app.secure.store.CryptoException;
import app.secure.store.CryptoHelper;
import app.utils.connman.Connection2;

/**
 * Builds a hashed name from the connection profile id and a suffix.
 */
public class DatabaseKey {

    private final Connection2 config;
    private final String suffix;

    public DatabaseKey(Connection2 config, String suffix) {
        this.config = config;
        this.suffix = suffix;
    }

    public String buildKey() throws CryptoException {
        String id = config.getProfile().getId().toString();
        return new CryptoHelper().hashName(id + suffix);
    }
}
