/*
 * Moves the field selected in the host's data-masking tab up one step, and replays or reverts such
 * moves through a MoveHistory, writing a LogMessage to the host's redo log each time. Every public
 * entry point first checks that the data-masking feature is enabled for the host's shell, then
 * hands the work to the host as a UiThreadRunner. The host must also implement DataMaskingHost and
 * LogHost, because the private steps cast it to both.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingHost;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.BaseAction;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogMessage;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ModelField;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UiThreadRunner;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MoveHistory;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.LogHost;
import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Implements the "Move Up" user action and manages any associated undo/redo history.<br>
 * See: {@link MoveHistory}.
 */
public class MoveUpAction extends BaseAction implements DataMaskingCommand {

    /**
     * Generated once when the class loads, so every MoveUpAction shares the same value.
     */
    public static final UUID instanceId = UUID.randomUUID();

    public static MoveUpAction create(Composite host) {
        return new MoveUpAction(host);
    }

    private final Composite host;
    /**
     * Owned by this action alone; it is filled by successful moves and consulted by undo and redo.
     */
    private final MoveHistory history;

    private MoveUpAction(Composite host) {
        this.history = new MoveHistory();
        this.host = host;
    }

    @Override
    public boolean moveUp() {
        if (!AppInfo.isEnabled(host.getShell(), AppFeature.DATA_MASKING)) {
            return false;
        }
        // The lambda cannot return a value, so it reports through this holder. The method returns
        // whatever the holder contains once execute returns, which stays false if the lambda has
        // not run by then.
        final AtomicBoolean result = new AtomicBoolean(false);
        ((UiThreadRunner) host).execute(()-> {
            result.set(doMoveUp());
        });
        return result.get();
    }

    private boolean doMoveUp() {
        DataMaskingTab document = ((DataMaskingHost) host).getTab();
        ModelField field = document.getSelectedField();
        if (field == null) {
            return false;

        } else {
            // A field is recorded in the history only when the shift succeeds, so a failed move
            // leaves nothing to undo.
            if (shiftUp(field, document)) {
                history.push(field);
                ((LogHost) host).getLogContext().getLogs().getRedoLog().log(LogMessage.of("Move up", field.getSpec().getName()));
                return true;

            } else {
                return false;
            }
        } // end if...else()
    } // end doMoveUp()

    @Override
    public void undo() {
        if (!AppInfo.isEnabled(host.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiThreadRunner) host).execute(this::undoMove);
    }

    private void undoMove() {
        Optional<ModelField> found = history.popUndo();
        // With no recorded move, undo does nothing and logs nothing.
        if (found.isEmpty()) {
            return;
        }
        ModelField field = found.get();
        shiftDown(field, ((DataMaskingHost) host).getTab());
        ((LogHost) host).getLogContext().getLogs().getRedoLog().log(LogMessage.of("Undo: Move up", field.getSpec().getName()));
    }

    @Override
    public void redo() {
        if (!AppInfo.isEnabled(host.getShell(), AppFeature.DATA_MASKING)) {
            return;
        }
        ((UiThreadRunner) host).execute(this::redoMove);
    }

    private void redoMove() {
        Optional<ModelField> found = history.popRedo();
        if (found.isEmpty()) {
            return;
        }
        ModelField field = found.get();
        shiftUp(field, ((DataMaskingHost) host).getTab());
        ((LogHost) host).getLogContext().getLogs().getRedoLog().log(LogMessage.of("Redo: Move up", field.getSpec().getName()));
    }
}
