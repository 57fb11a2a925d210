package app.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.swt.SWT;

/**
 * When cell editing starts in the application's viewers: on double click, from code, on
 * traversal, and on the activation key (F2 by default); optionally also on a single click or on
 * any typed character.
 */
public class EditorActivationStrategy extends ColumnViewerEditorActivationStrategy {

    private final boolean singleClick;
    private final boolean anyKey;
    private final int activationKey;

    public EditorActivationStrategy(ColumnViewer viewer) {
        this(viewer, false, false, SWT.F2);
    }

    /**
     * activationKey is compared with the SWT key code, such as SWT.F2.
     */
    public EditorActivationStrategy(ColumnViewer viewer, boolean singleClick, boolean anyKey, int activationKey) {
        super(viewer);
        this.singleClick = singleClick;
        this.anyKey = anyKey;
        this.activationKey = activationKey;
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
                return true;
            case ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION:
                return singleClick;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // The activation key counts with any modifier held. Typed characters count only
                // above space, which leaves out space and control characters, and only with no
                // modifier. So Shift-typed capitals and shortcuts start no editor.
                return event.keyCode == activationKey || (anyKey && event.character > ' ' && event.stateMask == 0);
            default:
                // Other event types never start editing.
                return false;
        }
    }
}
