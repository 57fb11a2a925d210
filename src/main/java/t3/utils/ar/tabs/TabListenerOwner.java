package t3.utils.ar.tabs;

/**
 * What the listeners of a tab folder's menu work on: the folder and its container.
 */
abstract class TabListenerOwner {

    final TabFolder tabFolder;

    final EditorContainer controller;

    /**
     * The container and the folder the menu's listeners act on.
     */
    TabListenerOwner(EditorContainer controller, TabFolder tabFolder) {
        this.controller = controller;
        this.tabFolder = tabFolder;
    }
}
