/*
 * View configuration whose createView builds a new AppWindow from this config and the given tab
 * context. It reports kind 1 and type "AppWindow", and its three constructors pass their arguments
 * straight to ConfigBase.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ActionCallback;
import t3.utils.views.ConfigBase;
import t3.utils.state.TabContext;

public class AppWindowConfig extends ConfigBase
{
    public AppWindowConfig()
    {
        super();
    }

    public AppWindowConfig(ActionCallback startupAction)
    {
        super(startupAction);
    }

    public AppWindowConfig(Map config)
    {
        super(config);
    }

    @Override
    public int getKind()
    {
        return 1;
    }

    @Override
    public String getType()
    {
        return "AppWindow";
    }

    @Override
    public ActionCallback createView(TabContext myPageContext)
    {
        return newAppWindow(myPageContext);
    }

    /**
     * Used by createView and returns a new window on every call.
     */
    public AppWindow newAppWindow(TabContext myPageContext)
    {
        return new AppWindow(this, myPageContext);
    }
}
