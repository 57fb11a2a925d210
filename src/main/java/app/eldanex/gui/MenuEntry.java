/*
 * Immutable value pairing a studio tool and an app feature with an icon and the action to run.
 */
package app.eldanex.gui;

import app.utils.AppFeature;
import app.utils.StudioTool;
import t3.utils.gui.icons.IconKey;

class MenuEntry
{
    private final StudioTool connection;
    private final AppFeature appFeature;
    private final IconKey icon;
    private final Runnable action;

    public MenuEntry(StudioTool connection, AppFeature appFeature, IconKey icon,
        Runnable action)
    {
        this.connection = connection;
        this.appFeature = appFeature;
        this.icon = icon;
        this.action = action;
    }

    public StudioTool getConnection()
    {
        return connection;
    }

    public AppFeature getAppFeature()
    {
        return appFeature;
    }

    public IconKey getIcon()
    {
        return icon;
    }

    public Runnable getAction()
    {
        return action;
    }
}
