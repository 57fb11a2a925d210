/*
 * Static toolbar display state: icon size and label visibility, saved to app settings whenever a
 * setter accepts a change. The setters refuse to hide both icons and labels at once.
 */
package app.eldanex.gui;

import t3.utils.store.AppSettings;

public class IconSettings
{

    static IconSize iconSize = IconSize.LARGE_ICONS;
    static boolean showLabels = true;
    static final private int WITH_LABEL_HEIGHT = 37;
    static final private int WITHOUT_LABEL_HEIGHT = 17;

    /**
     * Adds a fixed extra to the icon size; for example, a 32-pixel icon gives 69 with labels and
     * 49 without.
     */
    static int getRowHeight()
    {
        return iconSize.getSize() + (showLabels ?
            WITH_LABEL_HEIGHT : WITHOUT_LABEL_HEIGHT);
    }


    public static boolean isLabelsShown()
    {
        return showLabels;
    }

    public static boolean isNoIcons()
    {
        return iconSize == IconSize.NO_ICONS ? true : false;
    }

    static boolean isLabelsHidden()
    {
        return !showLabels;
    }

    /**
     * Stores the numeric size and saves only when the change is accepted.
     */
    static void setIconSize(IconSize size)
    {
        if (size == IconSize.NO_ICONS && isLabelsHidden()) {
            // no op, can't hide labels and icons
            return;
        } else {
            iconSize = size;
        }

        AppSettings.getInstance().setToolbarIconSize(size.getSize());
        AppSettings.getInstance().save();
    }

    /**
     * Hiding labels is ignored while no icons are shown; showing them is always accepted and
     * saved.
     */
    static void setShowLabels(boolean show)
    {
        if (show || !isNoIcons()) {
            showLabels = show;

            AppSettings.getInstance().setToolbarLabelsShown(show);
            AppSettings.getInstance().save();
        }
    }
}
