package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;

class BrowserLocationListener extends LocationAdapter {
    final TutorialView view;

    BrowserLocationListener(TutorialView view) {
        this.view = view;
    }

    @Override
    public void changing(LocationEvent event) {
        // Cancelling by default means a location that matches none of the branches below never
        // loads in the widget.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }

        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            if (OperatingSystem.isLinux()) {
                view.openLink(event.location);
            }
            else if (event.location.contains("youtube") || event.location.contains("datadesk.example/videos/")) {
                // Outside Linux, video links stay in the embedded browser;
                // everything else opens in the default browser
                event.doit = true;
            }
            else {
                view.openLink(event.location);
            }
        }

        if (event.location.startsWith("three://tutorial/")) {
            String action = event.location.substring("three://tutorial/".length());
            view.handleAction(action);
        }
    }
}
