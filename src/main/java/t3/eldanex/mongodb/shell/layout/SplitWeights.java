package t3.eldanex.mongodb.shell.layout;

import org.pmw.tinylog.Logger;

import t3.utils.store.PropertyStore;

/**
 * The split between the shell editor and its side panel, kept in a property store.
 */
public final class SplitWeights {

    static final String EDITOR_KEY = "intellishellWeight";
    static final String SIDE_KEY = "visQueryWeight";

    private SplitWeights() {
    }

    /**
     * The saved weights of the editor and the side panel, or the defaults when none were saved
     * or they cannot be read.
     */
    public static int[] load(PropertyStore store, int editorDefault, int sideDefault) {
        try {
            String editor = store.get(EDITOR_KEY);
            String side = store.get(SIDE_KEY);
            // Both keys must be present and both weights positive, or both defaults are used. A
            // saved weight is never mixed with a default.
            if (editor != null && side != null) {
                int e = Integer.parseInt(editor.trim());
                int s = Integer.parseInt(side.trim());
                if (e > 0 && s > 0) {
                    return new int[] {e, s};
                }
            }
        } catch (RuntimeException ex) {
            // A non-numeric saved value ends here through NumberFormatException and falls back to
            // the defaults.
            Logger.debug(ex, "Cannot read the split weights");
        }
        return new int[] {editorDefault, sideDefault};
    }

    /**
     * Keeps the weights of the editor and the side panel; anything but two weights is ignored.
     */
    public static void save(PropertyStore store, int[] weights) {
        if (weights == null || weights.length != 2) {
            return;
        }
        store.put(EDITOR_KEY, Integer.toString(weights[0]));
        store.put(SIDE_KEY, Integer.toString(weights[1]));
        // Saved only after both keys are put, so the store never holds one new weight beside an
        // old one.
        store.save();
    }
}
