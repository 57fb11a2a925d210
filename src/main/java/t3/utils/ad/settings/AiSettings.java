/*
 * Exposes the AI helper preferences as one shared instance: the enabled flag, provider model,
 * temperature preset, and OpenAI and Azure credentials. Their values live in the aiSettings
 * section of a settings store. Each getter reads its key through SettingsAccessor; when the key is
 * absent, it takes the value from AppSettings and writes that value into the section. Each setter
 * reads the previous value, stores the new one, and then fires a property change under the same
 * key so that registered listeners can react.
 */
package t3.utils.ad.settings;

import java.beans.PropertyChangeSupport;
import java.util.function.Function;

import t3.utils.connman.settings.AiProvider;
import t3.utils.connman.settings.AzureSettings;
import t3.utils.connman.settings.EncryptedPassword;
import t3.utils.connman.settings.TemperaturePreset;
import t3.utils.store.AppSettings;
import t3.utils.preferences.settings.events.SettingsChangeNotifier;

public class AiSettings implements SettingsChangeNotifier {

  final static String KEY_AI_SETTINGS = "aiSettings";
  public final static String KEY_AI_HELPER_ENABLED = "aiHelperEnabled";
  final static String KEY_AI_HELPER_MODEL = "aiHelperModel";
  final static String KEY_AI_HELPER_TEMPERATURE = "aiHelperTemperature";
  final static String KEY_OPEN_AI_SETTINGS = "openAiSettings";
  final static String KEY_AZURE_AI_SETTINGS = "azureAiSettings";

  private final SettingsAccessor store;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  /**
   * Volatile so that the double-checked null test in getInstance sees a fully built instance
   * published by another thread.
   */
  private static volatile AiSettings instance;

  /**
   * Backed by the application-wide default store; the other constructor accepts any store.
   */
  private AiSettings() {
    this.store = new SettingsAccessor(KEY_AI_SETTINGS);
  }

  private AiSettings(SettingsStore settingsStore) {
    this.store = new SettingsAccessor(settingsStore, KEY_AI_SETTINGS);
  }

  public static AiSettings getInstance() {
    if (instance == null) {
      synchronized (AiSettings.class) {
        if (instance == null) {
          instance = new AiSettings();
        }
      }
    }
    return instance;
  }

  /**
   * Replaces the shared instance with one backed by the given store. Listeners registered on the
   * old instance stay there, because each instance owns its own PropertyChangeSupport.
   */
  public static void reinitialize(SettingsStore settingsStore) {
    synchronized (AiSettings.class) {
      instance = new AiSettings(settingsStore);
    }
  }

  @Override
  public PropertyChangeSupport getPropertyChangeSupport() {
    return changeSupport;
  }

  public boolean isAiHelperEnabled() {
    return (boolean) store.getOrCompute(KEY_AI_HELPER_ENABLED, Boolean.class,
        (Function<AppSettings, Boolean>) AppSettings::isAiHelperEnabled);
  }

  public void setAiHelperEnabled(boolean value) {
    // Reading the previous value first may itself copy it from AppSettings into the store when the
    // key was missing, before the new value overwrites it.
    boolean previous = isAiHelperEnabled();
    store.put(KEY_AI_HELPER_ENABLED, value);
    firePropertyChange(KEY_AI_HELPER_ENABLED, previous, value);
  }

  public AiProvider getAiHelperModel() {
    return (AiProvider) store.getOrCompute(KEY_AI_HELPER_MODEL, AiProvider.class,
        (Function<AppSettings, AiProvider>) AppSettings::getAiHelperModel);
  }

  public void setAiHelperModel(AiProvider model) {
    AiProvider previous = getAiHelperModel();
    store.put(KEY_AI_HELPER_MODEL, model);
    firePropertyChange(KEY_AI_HELPER_MODEL, previous, model);
  }

  public TemperaturePreset getAiHelperTemperature() {
    return (TemperaturePreset) store.getOrCompute(KEY_AI_HELPER_TEMPERATURE, TemperaturePreset.class,
        (Function<AppSettings, TemperaturePreset>) AppSettings::getAiHelperTemperature);
  }

  public void setAiHelperTemperature(TemperaturePreset temperature) {
    TemperaturePreset previous = getAiHelperTemperature();
    store.put(KEY_AI_HELPER_TEMPERATURE, temperature);
    firePropertyChange(KEY_AI_HELPER_TEMPERATURE, previous, temperature);
  }

  /**
   * The OpenAI credential is held as an EncryptedPassword and converted by Gson into the section
   * like any other value.
   */
  public EncryptedPassword getOpenAiSettings() {
    return (EncryptedPassword) store.getOrCompute(KEY_OPEN_AI_SETTINGS, EncryptedPassword.class,
        (Function<AppSettings, EncryptedPassword>) AppSettings::getOpenAiSettings);
  }

  public void setOpenAiSettings(EncryptedPassword openAiSettings) {
    EncryptedPassword previous = getOpenAiSettings();
    store.put(KEY_OPEN_AI_SETTINGS, openAiSettings);
    firePropertyChange(KEY_OPEN_AI_SETTINGS, previous, openAiSettings);
  }

  public AzureSettings getAzureAiSettings() {
    return (AzureSettings) store.getOrCompute(KEY_AZURE_AI_SETTINGS, AzureSettings.class,
        (Function<AppSettings, AzureSettings>) AppSettings::getAzureAiSettings);
  }

  public void setAzureAiSettings(AzureSettings azureSettings) {
    AzureSettings previous = getAzureAiSettings();
    store.put(KEY_AZURE_AI_SETTINGS, azureSettings);
    firePropertyChange(KEY_AZURE_AI_SETTINGS, previous, azureSettings);
  }
}
