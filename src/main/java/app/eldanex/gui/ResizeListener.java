/*
 * Relays each resize to the editor's relayout, then saves the editor's sash weights under its
 * settings key through SplitWeightsStore. The save is skipped once the sash is disposed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.ui.layout.SplitWeightsStore;

class ResizeListener extends ControlAdapter {

    final ViewTab editor;

    ResizeListener(ViewTab editor) {
        this.editor = editor;
    }

    public void controlResized(ControlEvent event) {
        editor.relayout();
        if (!editor.sash.isDisposed()) {
            SplitWeightsStore.save(editor.settingsKey, editor.sash.getWeights());
        }
    }
}
