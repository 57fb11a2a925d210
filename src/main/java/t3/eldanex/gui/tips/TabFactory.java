/*
 * Builds a tip panel: the welcome tab when quickstart is enabled in the settings, otherwise the
 * standard tab. After one welcome-tab failure, which is logged, every later call uses the standard
 * tab.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.store.AppSettings;

public class TabFactory {

	private static boolean quickstartFailed = false;
	
	public static BaseTipPanel createTab(Composite parent) {
		if (quickstartFailed) {
			return StandardTabFactory.create(parent);
		}

		if (AppSettings.getInstance().isQuickstartEnabled()) {
			try {
				return WelcomeTab.create(parent);
			} catch (Exception ex) {
				quickstartFailed = true;
				Logger.error(ex, "Unable to create Quickstart tab.");
				return StandardTabFactory.create(parent);
			}
		} else {
			return StandardTabFactory.create(parent);
		}
	}
}
