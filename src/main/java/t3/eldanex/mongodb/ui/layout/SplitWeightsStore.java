package t3.eldanex.mongodb.ui.layout;

import t3.utils.store.AppSettings;

/**
 * Keeps the weights of a tab's split panes in the preferences, under a key of the tab's kind, so
 * that new tabs of that kind open with the sizes last chosen.
 */
public final class SplitWeightsStore {

    private SplitWeightsStore() {
    }

    public static void save(String key, int[] weights) {
        if (key != null && weights != null) {
            AppSettings.getInstance().getPreferences().putIntArray(key, weights);
        }
    }

    /**
     * The weights saved under the key, or the defaults when none (or a different number) were
     * saved.
     */
    public static int[] load(String key, int[] defaults) {
        int[] weights = key == null ? null : AppSettings.getInstance().getPreferences().getIntArray(key, defaults);
        return weights != null && weights.length == defaults.length ? weights : defaults;
    }
}
