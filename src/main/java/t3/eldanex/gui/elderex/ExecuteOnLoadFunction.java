/*
 * Browser function that, when page script calls it by its registered name, runs a script in the
 * owning tab and hands nothing back to the page.
 */
package t3.eldanex.gui.elderex;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

class ExecuteOnLoadFunction extends BrowserFunction {
    final EldeRexTab tab;

    ExecuteOnLoadFunction(EldeRexTab tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(Object[] arguments) {
        tab.executeScript("");
        return null;
    }
}
