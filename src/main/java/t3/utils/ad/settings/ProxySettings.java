/*
 * Holds proxy preferences as a shared instance backed by the proxySettings section of a settings
 * store: protocol, host, port, enabled flag, and a separate license-manager configuration. Getters
 * read through SettingsAccessor and seed a missing key from the proxy configuration in
 * AppSettings. Setters store the new value and then fire a property change with the previous and
 * new value. buildConfig and toJavaProxy combine the stored protocol, host and port into a
 * ProxyConfig and a java.net.Proxy.
 */
package t3.utils.ad.settings;

import java.beans.PropertyChangeSupport;
import java.net.Proxy;
import java.util.function.Function;

import t3.common.license.proxy.LicenseManagerProxyConfig;
import t3.utils.store.AppSettings;
import t3.utils.preferences.settings.events.SettingsChangeNotifier;
import t3.utils.proxy.ProxyConfig;
import t3.utils.proxy.ProxyType;

public class ProxySettings implements SettingsChangeNotifier {
  public final static String KEY_PROXY_PROTOCOL = "proxyProtocol";
  public final static String KEY_PROXY_HOST = "proxyHost";
  public final static String KEY_PROXY_PORT = "proxyPort";
  public final static String KEY_PROXY_ENABLED = "proxyEnabled";
  public final static String KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER =
      "useDifferentProxyConfigForLicenseManager";
  public final static String KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER = "proxyConfigForLicenseManager";
  final static String KEY_PROXY_SETTINGS = "proxySettings";
  /**
   * Volatile for the double-checked locking in getInstance.
   */
  private static volatile ProxySettings instance;
  private final SettingsAccessor store;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private ProxySettings() {
    this.store = new SettingsAccessor(KEY_PROXY_SETTINGS);
  }

  /**
   * Package-private, like reinitialize, so only code in this package can bind these settings to
   * another store.
   */
  ProxySettings(SettingsStore store) {
    this.store = new SettingsAccessor(store, KEY_PROXY_SETTINGS);
  }

  public static ProxySettings getInstance() {
    if (instance == null) {
      synchronized (ProxySettings.class) {
        if (instance == null) {
          instance = new ProxySettings();
        }
      }
    }
    return instance;
  }

  /**
   * Swaps the shared instance for one on the given store. Existing listeners stay on the old
   * instance, which keeps its own PropertyChangeSupport.
   */
  static void reinitialize(SettingsStore store) {
    synchronized (ProxySettings.class) {
      instance = new ProxySettings(store);
    }
  }

  @Override
  public PropertyChangeSupport getPropertyChangeSupport() {
    return changeSupport;
  }


  public ProxyType getProxyProtocol() {
    // Falls back to the protocol of AppSettings.getProxyConfig() and stores it when the section
    // has no entry.
    return (ProxyType) store.getOrCompute(KEY_PROXY_PROTOCOL, ProxyType.class,
        (Function<AppSettings, ProxyType>) appSettings -> appSettings.getProxyConfig().getProtocol());
  }

  public void setProxyProtocol(ProxyType proxyProtocol) {
    ProxyType previous = getProxyProtocol();
    store.put(KEY_PROXY_PROTOCOL, proxyProtocol);
    firePropertyChange(KEY_PROXY_PROTOCOL, previous, proxyProtocol);
  }

  public String getProxyHost() {
    return (String) store.getOrCompute(KEY_PROXY_HOST, String.class,
        (Function<AppSettings, String>) appSettings -> appSettings.getProxyConfig().getHost());
  }

  public void setProxyHost(String proxyHost) {
    String previous = getProxyHost();
    store.put(KEY_PROXY_HOST, proxyHost);
    firePropertyChange(KEY_PROXY_HOST, previous, proxyHost);
  }

  public int getProxyPort() {
    return (int) store.getOrCompute(KEY_PROXY_PORT, Integer.class,
        (Function<AppSettings, Integer>) appSettings -> appSettings.getProxyConfig().getPort());
  }

  public void setProxyPort(int proxyPort) {
    Integer previous = getProxyPort();
    store.put(KEY_PROXY_PORT, proxyPort);
    firePropertyChange(KEY_PROXY_PORT, previous, proxyPort);
  }

  public boolean isProxyEnabled() {
    return (boolean) store.getOrCompute(KEY_PROXY_ENABLED, Boolean.class,
        (Function<AppSettings, Boolean>) AppSettings::isProxyEnabled);
  }

  public void setProxyEnabled(boolean proxyEnabled) {
    Boolean previous = isProxyEnabled();
    store.put(KEY_PROXY_ENABLED, proxyEnabled);
    firePropertyChange(KEY_PROXY_ENABLED, previous, proxyEnabled);
  }

  public boolean isUseDifferentProxyConfigForLicenseManager() {
    // Boolean.TYPE is passed here, where the other boolean getters pass Boolean.class; Gson reads
    // either as a boxed Boolean, which is then unboxed.
    return (boolean) store.getOrCompute(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER,
        Boolean.TYPE, (Function<AppSettings, Boolean>) AppSettings::isUseDifferentProxyConfigForLicenseManager);
  }

  public void setUseDifferentProxyConfigForLicenseManager(boolean useDifferentProxyConfigForLicenseManager) {
    Boolean previous = isUseDifferentProxyConfigForLicenseManager();
    store.put(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER,
        useDifferentProxyConfigForLicenseManager);
    firePropertyChange(KEY_USE_DIFFERENT_PROXY_CONFIG_FOR_LICENSE_MANAGER, previous, useDifferentProxyConfigForLicenseManager);
  }

  /**
   * The license-manager configuration is stored as one serialized object, independent of the main
   * protocol, host and port entries.
   */
  public LicenseManagerProxyConfig getProxyConfigForLicenseManager() {
    return (LicenseManagerProxyConfig) store.getOrCompute(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER,
        LicenseManagerProxyConfig.class,
        (Function<AppSettings, LicenseManagerProxyConfig>) AppSettings::getProxyConfigForLicenseManager);
  }

  public void setProxyConfigForLicenseManager(LicenseManagerProxyConfig proxyConfigForLicenseManager) {
    LicenseManagerProxyConfig previous = getProxyConfigForLicenseManager();
    store.put(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, proxyConfigForLicenseManager);
    firePropertyChange(KEY_PROXY_CONFIG_FOR_LICENSE_MANAGER, previous, proxyConfigForLicenseManager);
  }

  public ProxyConfig buildConfig() {
    // Reads the three values separately, and each may be seeded from AppSettings on first use.
    return new ProxyConfig(getProxyProtocol(), getProxyHost(), getProxyPort());
  }

  public Proxy toJavaProxy() {
    // With proxyEnabled false, this returns Proxy.NO_PROXY whatever host and port are stored. Only
    // when it is true are protocol, host and port read and passed to ProxyConfig.toProxy.
    return isProxyEnabled() ? buildConfig().toProxy() : Proxy.NO_PROXY;
  }
}
