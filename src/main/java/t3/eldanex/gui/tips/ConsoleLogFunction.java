/*
 * Browser-callable function that, when the page calls it, gathers six debug sections from the
 * owning WelcomeTab into one string and writes it to the debug log. It then queues the same text
 * back to the browser console on the UI thread, ignores any arguments and always returns null.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/*
    Logs Tips Tab debug info and passes it on to the tab.
*/
class ConsoleLogFunction extends BrowserFunction
{
    final WelcomeTab reporter;

    ConsoleLogFunction( WelcomeTab reporter, Browser browser, String func ) 
    {
        super( browser, func );
        this.reporter = reporter;
    }


    @Override
    public Object function( Object[] args )
    {
        if ( isDisposed() )
        {
            return null;
        }

        Display display = reporter.getDisplay();
        if ( display.isDisposed() )
        {
            return null;
        }

        StringBuilder out = new StringBuilder();

        reporter.appendEventDebugInfo(out);
        reporter.appendMilestoneDebugInfo(out);
        reporter.appendTipDebugInfo(out);
        reporter.appendProgressDebugInfo(out);
        reporter.appendLicenseDebugInfo(out);
        reporter.appendSessionDebugInfo(out);

        Logger.debug(out.toString());

        // The console write is queued and the browser is rechecked when it runs, because the
        // browser may be gone by the time the display gets to it.
        display.asyncExec( () ->
        {
            if ( reporter.isBrowserAlive() )
            {
                reporter.logToBrowserConsole(out.toString());
            }
        } );

        return null;
    }
}
