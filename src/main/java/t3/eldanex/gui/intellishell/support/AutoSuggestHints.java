package t3.eldanex.gui.intellishell.support;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.UiThread;

/**
 * Keeps check tool items of the shell editor (auto-suggest, Query Assist) in step with the
 * settings that they switch.
 */
public final class AutoSuggestHints {

    private AutoSuggestHints() {
    }

    /**
     * The returned action shows the item checked while the setting is on; run it whenever the
     * setting may have changed. A missing or disposed item is left alone.
     */
    public static Runnable bindSelection(ToolItem item, Supplier<Boolean> selected) {
        return () -> {
            // Skips an item disposed since binding, because the action may still run after the
            // editor closes.
            if (UiThread.isAlive(item)) {
                // A null setting shows the item unchecked.
                item.setSelection(Boolean.TRUE.equals(selected.get()));
            }
        };
    }
}
