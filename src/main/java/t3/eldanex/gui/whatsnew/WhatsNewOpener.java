/*
 * Shows What's New as a single reusable tab in a tab folder. openWhatsNew reuses the tab of the
 * existing page, or creates the page and a closable tab for it, then selects and focuses it.
 * openWhatsNewIfNeeded does this only when the settings show the current version's news is still
 * unseen.
 */
package t3.eldanex.gui.whatsnew;

import org.eclipse.swt.SWTError;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.connman.version.AppVersion;
import t3.utils.store.AppSettings;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

public class WhatsNewOpener {
	public static void openWhatsNew(TabFolder folder) {
		WhatsNewTab whatsNewTab;
		// getExisting returns null when no live WhatsNewTab exists, including after the previous
		// one was disposed.
		ContentTabItem tab = WhatsNewTab.getExisting();
		if (tab == null) {
			try {
				whatsNewTab = WhatsNewTab.getOrCreate(folder);
				tab = folder.getController().addTab(folder, false);
				tab.setShowClose(true);
				tab.setText("What's New");
			} catch (SWTError serror) {
				Logger.error(serror, "What's New Tab cannot be created");
				return;
			}
		} else {
			whatsNewTab = (WhatsNewTab) tab.getContent();
		}
		tab.setControl(whatsNewTab);
		folder.setSelection(tab);
		whatsNewTab.setFocus();
	}

	public static void openWhatsNewIfNeeded(TabFolder folder) {
		if (shouldShowWhatsNew()) {
			openWhatsNew(folder);
		}
	}

	private static boolean shouldShowWhatsNew() {
		// With the ROBO flag enabled the tab is never opened automatically.
		if (FeatureFlags.ROBO.isEnabled()) {
			return false;
		}

		AppSettings settings = AppSettings.getInstance();

		AppVersion currentVersion = AppInfo.getBuildInfo().getVersion();

		// a fresh installation of the current version has nothing new to show
		if (settings.getFirstInstalledVersion().isAtLeast(currentVersion)) {
			return false;
		}

		AppVersion lastShownVersion = settings.getLastWhatsNewVersion();

		// A missing last-shown version counts as not shown. So does one older than the current
		// version, for example when no version was recorded yet.
		boolean alreadyShown = ((lastShownVersion != null) && (lastShownVersion.isAtLeast(currentVersion)));

		boolean showAfterUpdate = settings.isShowWhatsNewAfterUpdate();

		return !alreadyShown && showAfterUpdate;
	}
}
