package app.eldanex.gui;

import org.eclipse.jface.action.Action;

/**
 * On macOS, brings the main shell back when the application is reopened from the Dock while its
 * window is minimized or hidden.
 */
class CocoaReopenHandler extends Action {
    final MainMenuBuilder owner;

    CocoaReopenHandler(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The shell is fetched from AppWindow each time the action runs, not kept.
        this.owner.appWindow.bringToFront(AppWindow.getShell());
    }
}
