/*
 * Abstract tab content that refuses to close, returns true from setFocus after delegating to the
 * parent, and supplies empty activate, deactivate and refresh hooks for subclasses to override.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.widgets.Composite;
import t3.utils.ar.tabs.TabContent;

public abstract class BaseTipPanel extends TabContent
{
    protected BaseTipPanel( Composite parent, int style )
    {
        super( parent, style );
    }


    @Override
    public boolean setFocus()
    {
        super.setFocus();
        return true;
    }

    
    @Override
    public boolean canClose() 
    {
        return false;
    }
    
    
    public void onActivated() 
    {
    }


    public void onDeactivated() 
    {
    }


    public void onRefresh() 
    {
    }
}
