package t3.utils.proxy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.common.proxy.ProxyMode;
import t3.utils.ai.secret.EncryptedSecret;

/**
 * How the proxy is chosen (system, none, or by hand when no mode is set) and the user name and
 * password for a proxy that asks for basic authentication. The values live in a {@link Store}:
 * the settings' own, or a private one.
 */
public class ProxyAuthSettings {

    /**
     * Where the values are kept, by name.
     */
    public interface Store {

        Object get(String key);

        void put(String key, Object value);
    }

    static final String MODE = "proxyMode";
    static final String USERNAME = "proxyUsername";
    static final String PASSWORD = "proxyPassword";

    private final Store store;

    /**
     * Settings of their own, apart from the saved ones.
     */
    public ProxyAuthSettings() {
        // Values live only in this object and go with it.
        Map<String, Object> values = new HashMap<>();
        this.store = new Store() {
            @Override
            public Object get(String key) {
                return values.get(key);
            }

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }
        };
    }

    public ProxyAuthSettings(Store store) {
        this.store = store;
    }

    /**
     * Null when the proxy is set by hand.
     */
    public ProxyMode getMode() {
        Object mode = store.get(MODE);
        // The store may hold the enum itself or its name as text.
        if (mode instanceof ProxyMode) {
            return (ProxyMode) mode;
        }
        for (ProxyMode candidate : ProxyMode.values()) {
            // String.valueOf turns a missing value into "null", which matches no constant.
            if (candidate.name().equals(String.valueOf(mode))) {
                return candidate;
            }
        }
        // A missing or unknown mode means the proxy is set by hand.
        return null;
    }

    public void setMode(ProxyMode mode) {
        store.put(MODE, mode);
    }

    /**
     * Same as setMode; both write the same key.
     */
    public void setProxyMode(ProxyMode mode) {
        setMode(mode);
    }

    public String getUsername() {
        Object username = store.get(USERNAME);
        // Never null; a missing name reads as empty.
        return username == null ? "" : username.toString();
    }

    public void setUsername(String username) {
        // Null is stored as empty, so reads never see null.
        store.put(USERNAME, username == null ? "" : username);
    }

    /**
     * Same value as getUsername.
     */
    public String getBasicAuthUsername() {
        return getUsername();
    }

    public void setBasicAuthUsername(String username) {
        setUsername(username);
    }

    public EncryptedSecret getPassword() {
        Object password = store.get(PASSWORD);
        // A missing value, or one of another type, reads as a new EncryptedSecret.
        return password instanceof EncryptedSecret ? (EncryptedSecret) password : new EncryptedSecret();
    }

    public void setPassword(EncryptedSecret password) {
        // Stored as given; null reads back as a new EncryptedSecret.
        store.put(PASSWORD, password);
    }

    public void setBasicAuthPassword(EncryptedSecret password) {
        setPassword(password);
    }

    /**
     * The settings by name, the password included in its encrypted form.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // The map keys differ from the keys in the store.
        map.put("mode", getMode());
        map.put("basicAuthUsername", getUsername());
        map.put("basicAuthPassword", getPassword());
        return map;
    }
}
