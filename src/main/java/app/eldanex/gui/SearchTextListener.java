/*
 * Re-runs the SearchablePanel's search on key release, but only when the search text has changed.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchTextListener extends KeyAdapter {
    final SearchablePanel panel;

    SearchTextListener(SearchablePanel panel) {
        this.panel = panel;
    }

    public void keyReleased(KeyEvent event) {
        String text = this.panel.searchField.textProperty().get();
        // Keys that leave the text unchanged, such as arrows or Shift, cause no reload.
        if (!text.equals(this.panel.lastText)) {
            this.panel.clearResults();
            this.panel.reloadItems();
            this.panel.updateState();
            // Recorded only after the refresh, so the next key compares against the text just
            // searched.
            this.panel.lastText = text;
        }

    }
}
