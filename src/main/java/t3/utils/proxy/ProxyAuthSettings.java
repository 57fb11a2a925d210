package t3.utils.proxy;

import java.util.LinkedHashMap;
import java.util.Map;

import t3.common.proxy.ProxyMode;
import t3.utils.ai.secret.EncryptedSecret;

/**
 * How the proxy is chosen (system, none, or by hand when no mode is set) and the user name and
 * password for a proxy that asks for basic authentication.
 */
public class ProxyAuthSettings {

    private ProxyMode mode;
    private String username = "";
    private EncryptedSecret password = new EncryptedSecret();

    /**
     * Null when the proxy is set by hand.
     */
    public ProxyMode getMode() {
        return mode;
    }

    public void setMode(ProxyMode mode) {
        this.mode = mode;
    }

    public void setProxyMode(ProxyMode mode) {
        setMode(mode);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public String getBasicAuthUsername() {
        return getUsername();
    }

    public void setBasicAuthUsername(String username) {
        setUsername(username);
    }

    public EncryptedSecret getPassword() {
        return password;
    }

    public void setPassword(EncryptedSecret password) {
        this.password = password == null ? new EncryptedSecret() : password;
    }

    public void setBasicAuthPassword(EncryptedSecret password) {
        setPassword(password);
    }

    /**
     * The settings by name, the password included in its encrypted form.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("mode", mode);
        map.put("basicAuthUsername", username);
        map.put("basicAuthPassword", password);
        return map;
    }
}
