package t3.eldanex.gui.hints.icons;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

/**
 * Icons of the hint items of editor tool bars.
 */
public final class HintIcons {

    private HintIcons() {
    }

    /**
     * Binds a check tool item to an on/off setting: the returned action shows the item checked,
     * with the setting's own icon, while the setting is on, and unchecked with the plain icon
     * while it is off. Run it whenever the setting may have changed.
     */
    public static Runnable bindCheckIcon(ToolItem item, Supplier<Boolean> checked) {
        return () -> {
            // The action may run after the item is gone; a disposed item is then left alone.
            if (UiThread.isAlive(item)) {
                // A null from the supplier counts as off.
                boolean on = Boolean.TRUE.equals(checked.get());
                item.setSelection(on);
                item.setImage(IconManager.getIcon(on ? IconKey.AutoSuggest : IconKey.AutoSuggestAlternate));
            }
        };
    }
}
