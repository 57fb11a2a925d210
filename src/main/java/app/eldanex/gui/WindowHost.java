package app.eldanex.gui;

import java.util.function.Supplier;

import t3.utils.ar.tabs.EditorContainer;

/**
 * What a menu of the main window acts through: the application window, whose navigator selection
 * its actions use, and the tab container in front, whose tab they act on.
 */
class WindowHost {

    final AppWindow appWindow;
    /**
     * A supplier rather than a container, so each action gets the container in front when it runs,
     * not when the menu was built.
     */
    final Supplier<EditorContainer> containerSupplier;

    WindowHost(AppWindow appWindow, Supplier<EditorContainer> containerSupplier) {
        this.appWindow = appWindow;
        this.containerSupplier = containerSupplier;
    }
}
