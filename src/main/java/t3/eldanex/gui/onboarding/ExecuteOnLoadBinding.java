package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

/**
 * The Welcome page calls this JavaScript function once it has loaded; the tab then fills the page
 * with the imported and added connections and sets up the step numbers and keyboard navigation.
 */
class ExecuteOnLoadBinding extends BrowserFunction {
    final OnboardingTab tab;

    ExecuteOnLoadBinding(OnboardingTab tab, Browser browser, String name) {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(Object[] args) {
        // All the parts go into one script, evaluated once, with the connections set up before the
        // step numbers and the navigation.
        StringBuilder script = new StringBuilder();
        tab.appendImportedConnections(script);
        tab.appendAddedConnections(script);
        tab.appendSetStepNumbers(script);
        tab.appendKeyboardNavigation(script);
        tab.evaluateScript(script.toString());
        // Nothing is returned to the page's JavaScript.
        return null;
    }
}
