package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo2;
import t3.utils.telemetry.TelemetryLogger;

class BrowserLocationListener extends LocationAdapter {

    final OnboardingTab tab;

    BrowserLocationListener(OnboardingTab tab) {
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event) {
        // Only about:blank may load inside the browser, so clicking a link never replaces the
        // page.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            if (AppInfo2.quickstart.getAtlasLink().equals(event.location))
                TelemetryLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            tab.openLink(event.location);
        }

        if (event.location.startsWith("three://import/"))
            tab.handleImportAction(event.location.substring("three://import/".length()));
        else if (event.location.startsWith("three://connections/"))
            tab.handleConnectionsAction(event.location.substring("three://connections/".length()));
        else if (event.location.startsWith("three://keystore/"))
            tab.handleKeystoreAction(event.location.substring("three://keystore/".length()));
        else if (event.location.startsWith("three://onboarding/finish"))
            tab.finish();
    }
}
