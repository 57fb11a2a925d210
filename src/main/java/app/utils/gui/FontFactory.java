package app.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Maps the theme's font keys to fonts: each key is the system font (or the text font for code)
 * with a size change and a style. Fonts are made once per key and disposed with the display.
 */
public final class FontFactory {

    /**
     * At most one live font per key; the map is touched only under the class lock.
     */
    private static final Map<ThemeFont, Font> FONTS = new EnumMap<>(ThemeFont.class);

    private FontFactory() {
    }

    /** Size change in points and SWT style for each key. */
    private static int[] look(ThemeFont key) {
        // Returns {size change in points, SWT style}. For example, a 9 pt system font gives a 13
        // pt bold dialog title.
        switch (key) {
            case DIALOG_TITLE_MAIN_FONT:
            case DISMISSIBLE_DIALOG_TITLE_FONT:
            case DIALOG_SWITCH_TO_FREE_TITLE_FONT:
            case IN_APP_REGISTRATION_DIALOG_TITLE_FONT:
                return new int[] {4, SWT.BOLD};
            case HIGHLIGHT_TITLE:
            case RADIO_BUTTON_MAIN_FONT:
            case PREFERENCES_USER_PROFILE_SUBTITLE:
            case SPECIAL_INFO_MESSAGE_FONT:
                return new int[] {1, SWT.BOLD};
            case DIALOG_ERROR_MESSAGE_FONT:
            case RESTART_REQUIRED_LABEL_FONT:
            case DISMISSIBLE_DIALOG_SWITCHER_FONT:
                return new int[] {0, SWT.BOLD};
            case DIALOG_TITLE_DESCRIPTION_FONT:
            case RADIO_BUTTON_DESCRIPTION_FONT:
            case BOTTOM_TOOLBAR_LABEL_FONT:
            case ELDEREX_EMAIL_FONT:
                return new int[] {-1, SWT.NORMAL};
            case RADIO_BUTTON_LINK_FONT:
                return new int[] {-1, SWT.ITALIC};
            default:
                return new int[] {0, SWT.NORMAL};
        }
    }

    private static boolean monospace(ThemeFont key) {
        return key == ThemeFont.EDITOR_FONT || key == ThemeFont.INLINE_HELP_EXAMPLE_CODE_FONT
                || key == ThemeFont.EXPLAIN_RENDERING_FONT;
    }

    /** The font for the key on the display (shared: callers must not dispose it). */
    public static synchronized Font getFont(ThemeFont key, Display display) {
        Font font = FONTS.get(key);
        // A font disposed together with its display is made again.
        if (font != null && !font.isDisposed()) {
            return font;
        }
        // Monospace keys prefer the editor font from the settings, a FontData string; without one
        // they use JFace's text font.
        String editorFont = monospace(key) ? t3.utils.store.AppSettings.getInstance().getEditorFont() : null;
        FontData[] base = editorFont != null ? new FontData[] {new FontData(editorFont)}
                : monospace(key) ? JFaceResources.getTextFont().getFontData()
                : display.getSystemFont().getFontData();
        int[] look = look(key);
        FontData[] data = new FontData[base.length];
        for (int i = 0; i < base.length; i++) {
            // Never below 6 pt: a 6 pt base with -1 stays at 6 pt.
            data[i] = new FontData(base[i].getName(), Math.max(6, base[i].getHeight() + look[0]), look[1]);
        }
        font = new Font(display, data);
        FONTS.put(key, font);
        Font made = font;
        display.disposeExec(() -> {
            synchronized (FontFactory.class) {
                // Removes the entry only if it still maps to this font, so a newer font for the
                // key stays cached.
                FONTS.remove(key, made);
            }
            made.dispose();
        });
        return font;
    }

    public static Font get(ThemeFont key, Display display) {
        return getFont(key, display);
    }

    public static Font create(ThemeFont key, Display display) {
        return getFont(key, display);
    }
}
