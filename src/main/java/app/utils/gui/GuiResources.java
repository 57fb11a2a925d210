package app.utils.gui;

import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.ThemeColors;

/** Loads the shared GUI resources (theme fonts and colours) up front on the display thread. */
public final class GuiResources {

    private GuiResources() {
    }

    public static void preload() {
        Display display = Display.getDefault();
        // syncExec runs this on the display thread, where SWT resources must be made, and blocks
        // the caller until it finishes.
        display.syncExec(() -> {
            for (ThemeFont font : ThemeFont.values()) {
                // Only fills the cache; the fonts stay owned by FontFactory.
                FontFactory.getFont(font, display);
            }
            ThemeColors.getDefaultBackground();
            ThemeColors.selectionBackground();
            ThemeColors.highlightBackground();
        });
    }
}
