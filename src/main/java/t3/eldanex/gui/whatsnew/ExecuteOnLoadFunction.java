/*
 * Registers a JavaScript-callable function on the What's New browser. When the page calls it, the
 * function builds a script and runs it in the page. The intro slider call is added only when no
 * What's New version from 2020.1.0 on is recorded and the first installed version is before
 * 2022.2.0. Otherwise an empty script runs.
 */
package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;

import t3.utils.connman.version.AppVersion;
import t3.utils.store.AppSettings;

class ExecuteOnLoadFunction extends BrowserFunction {
	final WhatsNewTab page;

	ExecuteOnLoadFunction(WhatsNewTab whatsNewTab, Browser browser, String name) {
		super(browser, name);

		this.page = whatsNewTab;
	}

	@Override
	public Object function(Object[] args) {
		StringBuilder script = new StringBuilder();

		if (!this.page.isUpdatedAfter2020()
				&& AppSettings.getInstance().getFirstInstalledVersion().isBefore(AppVersion.of(2022, 2, 0))) {
			this.page.appendOobeScript(script);
		}

		this.page.executeScript(script.toString());

		// Returning null gives the JavaScript caller no value.
		return null;
	}
}
