package app.eldanex.gui;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

/**
 * Controls navigation in the What's new browser. Only about:blank loads in place by default. The
 * close location makes the tab closable. http and https links either load in place for video pages
 * or open in the system browser.
 */
class WhatsNewLocationListener extends LocationAdapter {
    final QuickStartPage owner;

    WhatsNewLocationListener(QuickStartPage owner) {
        this.owner = owner;
    }

    public void changing(LocationEvent event) {
        // Every other location starts out blocked. Only the video branch below unblocks it again.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }

        // This location stays blocked. Its only effect is to let the user close the tab.
        if (event.location.equals("three://tutorial/close")) {
            this.owner.getTabItem().setClosable(true);
        }

        Logger.debug("Browser: location listener: {0}", event);
        // Other schemes, such as the app's own scheme, end here and stay blocked.
        if (!event.location.startsWith("http://") && !event.location.startsWith("https://")) {
            return;
        }

        // video links stay in the embedded browser, other links open externally
        if (!event.location.contains("youtube") && !event.location.contains("vendor.example/videos/")) {
            try {
                Program.launch(event.location);
            } catch (Exception e) {
                Logger.error(e, "Failed to open a link from the What's new page.");
            }
        } else {
            // Only this branch loads a non-blank page inside the embedded browser.
            event.doit = true;
        }

    }
}
