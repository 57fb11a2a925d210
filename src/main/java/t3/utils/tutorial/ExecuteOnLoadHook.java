package t3.utils.tutorial;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The tutorial page calls this JavaScript function once it has loaded; the view then fills the
 * page with its tutorial.
 */
class ExecuteOnLoadHook extends BrowserFunction {
    final TutorialView view;

    ExecuteOnLoadHook(TutorialView view, Browser browser, String name) {
        super(browser, name);
        this.view = view;
    }

    @Override
    public Object function(Object[] args) {
        // Nothing is handed back to the page's script; all the work is done in render.
        view.render();
        return null;
    }
}
