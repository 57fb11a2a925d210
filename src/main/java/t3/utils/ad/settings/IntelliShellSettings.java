/*
 * Wraps the shell-panel preferences held in the intellishellSettings section of a settings store.
 * When a key is absent, each getter falls back to the matching value of
 * AppSettings.getIntelliShellSettings() and saves that value. Unlike the AI and proxy settings,
 * instances are created freely rather than shared, and setters only write the value without firing
 * change events.
 */
package t3.utils.ad.settings;

import java.util.function.Function;

import t3.utils.store.AppSettings;

public class IntelliShellSettings {

  final static String KEY_AUTO_ACTIVATION_STATUS = "autoActivationStatus";
  final static String KEY_SHOW_RAW_SHELL_OUTPUT = "showRawShellOutput";
  final static String KEY_PIN_RESULT_TABS_BY_DEFAULT = "pinResultTabsByDefault";
  final static String KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT = "enableQueryAssistByDefault";
  final static String KEY_INTELLISHELL_SETTINGS = "intellishellSettings";
  final static String KEY_RETAIN_PREVIOUS_RESULT_TABS = "retainPreviousResultTabs";

  private final SettingsAccessor store;

  /**
   * Uses the application's default store; pass a store to the other constructor, such as a
   * MemorySettingsStore, to work on a different one.
   */
  public IntelliShellSettings() {
    this.store = new SettingsAccessor(KEY_INTELLISHELL_SETTINGS);
  }

  public IntelliShellSettings(SettingsStore store) {
    this.store = new SettingsAccessor(store, KEY_INTELLISHELL_SETTINGS);
  }

  public boolean getRetainPreviousResultTabs() {
    // The first call for a missing key copies the AppSettings value into the store, so later
    // changes in AppSettings no longer affect this getter.
    return (boolean) store.getOrCompute(KEY_RETAIN_PREVIOUS_RESULT_TABS, Boolean.class,
        (Function<AppSettings, Boolean>) appSettings -> appSettings.getIntelliShellSettings().isRetainPreviousResultTabs());
  }

  public void setRetainPreviousResultTabs(boolean value) {
    store.put(KEY_RETAIN_PREVIOUS_RESULT_TABS, value);
  }

  public boolean getAutoActivationStatus() {
    return (boolean) store.getOrCompute(KEY_AUTO_ACTIVATION_STATUS, Boolean.class,
        (Function<AppSettings, Boolean>) appSettings -> appSettings.getIntelliShellSettings().getAutoActivationStatus());
  }

  public void setAutoActivationStatus(boolean value) {
    store.put(KEY_AUTO_ACTIVATION_STATUS, value);
  }

  public boolean getShowRawShellOutput() {
    return (boolean) store.getOrCompute(KEY_SHOW_RAW_SHELL_OUTPUT, Boolean.class,
        (Function<AppSettings, Boolean>) appSettings -> appSettings.getIntelliShellSettings().isShowRawShellOutput());
  }

  public void setShowRawShellOutput(boolean value) {
    store.put(KEY_SHOW_RAW_SHELL_OUTPUT, value);
  }

  public int getRawShellOutputLimit() {
    // This key has no constant; the setter below must use the same literal, or the two would
    // address different entries.
    return (int) store.getOrCompute("rawShellOutputLimit", Integer.class,
        (Function<AppSettings, Integer>) appSettings -> appSettings.getIntelliShellSettings().getRawShellOutputLimit());
  }

  public void setRawShellOutputLimit(int value) {
    // The value is stored as given, with no range check.
    store.put("rawShellOutputLimit", value);
  }

  public boolean getPinResultTabsByDefault() {
    return (boolean) store.getOrCompute(KEY_PIN_RESULT_TABS_BY_DEFAULT, Boolean.class,
        (Function<AppSettings, Boolean>) appSettings -> appSettings.getIntelliShellSettings().isPinResultTabsByDefault());
  }

  public void setPinResultTabsByDefault(boolean value) {
    store.put(KEY_PIN_RESULT_TABS_BY_DEFAULT, value);
  }

  public boolean getEnableQueryAssistByDefault() {
    return (boolean) store.getOrCompute(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT, Boolean.class,
        (Function<AppSettings, Boolean>) appSettings -> appSettings.getIntelliShellSettings().isEnableQueryAssistByDefault());
  }

  public void setEnableQueryAssistByDefault(boolean value) {
    store.put(KEY_ENABLE_QUERY_ASSIST_BY_DEFAULT, value);
  }

}
