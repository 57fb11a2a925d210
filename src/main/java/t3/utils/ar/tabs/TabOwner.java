package t3.utils.ar.tabs;

/**
 * What the move, rename and close listeners of the tab menu work on; {@link #owner} is the
 * container of the folder.
 */
abstract class TabOwner extends TabListenerOwner {

    final EditorContainer owner;

    TabOwner(EditorContainer owner, TabFolder folder) {
        super(owner, folder);
        // The same object as the inherited controller.
        this.owner = owner;
    }
}
