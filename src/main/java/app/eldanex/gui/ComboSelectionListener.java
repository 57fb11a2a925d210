/*
 * Maps the combo's selected label through valueMap and stores the result under one key of the
 * owning tab's settings. When the label maps to null or to an empty string, the key is removed
 * instead.
 */
package app.eldanex.gui;

import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

  class ComboSelectionListener extends SelectionAdapter {
    final OptionsPanel owner;
    final DiffStatus listener;
    final Map valueMap;
    final String key;

    ComboSelectionListener(OptionsPanel owner, DiffStatus listener, Map valueMap, String key) {
      this.owner = owner;
      this.listener = listener;
      this.valueMap = valueMap;
      this.key = key;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      // A disposed combo has no readable items, so the selection is ignored.
      if (owner.combo.isDisposed()) {
            return;
      }
        int index = this.owner.combo.getSelectionIndex();
        Object value = this.valueMap.get(this.owner.combo.getItems()[index]);
        if (value != null && !"".equals(value)) {
            this.owner.tab.settings.put(this.key, value);
        } else {
            this.owner.tab.settings.remove(this.key);
        }

        // Called with a null event, only the settings map changes; a real event also applies,
        // refreshes the preview and notifies, in that order.
        if (e != null) {
            this.owner.tab.applyChanges();
            this.owner.tab.updatePreview();
            this.owner.tab.notifyChanged();
        }

    }
}
