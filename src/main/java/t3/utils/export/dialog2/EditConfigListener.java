package t3.utils.export.dialog2;

import java.util.Deque;
import java.util.Set;
import java.util.UUID;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.pylo.cache.PyloField;
import t3.utils.pylo.cache.PyloRegistry;

class EditConfigListener extends SelectionAdapter {
   final Composite parent;
   final UnitOptionsPanel host;

   EditConfigListener(UnitOptionsPanel host, Composite parent) {
      this.host = host;
      this.parent = parent;
   }

   /**
    * Opens the incremental-execution dialog for this unit. Only OK (return code 0) applies changes and refreshes the
    * host; any other result leaves everything untouched.
    */
   public void widgetSelected(SelectionEvent event) {
      UUID unitId = this.host.unit.getUnitId();
      PyloRegistry registry = PyloRegistry.getInstance();
      Deque history = registry.getHistory(unitId);
      PyloField field = registry.getEntry(unitId);
      IncrementalExecutionDialog dialog = new IncrementalExecutionDialog(this.parent.getShell(), this.host.unit.isIncrementalExecutionEnabled(), this.host.namesSupplier.get(), this.host.unit.getPyloField(), this.host.unit.getDefaultPyloField(), field, history);
      if (dialog.open() == 0) {
         boolean enabled = dialog.isEnabled();
         // When incremental execution is disabled, the stored field and registry entry are left as they are.
         this.host.unit.setIncrementalExecutionEnabled(enabled);
         if (enabled) {
            this.host.unit.setPyloField(dialog.getValue());
            PyloField selectedField = dialog.getSelectedField();
            // The registry keeps a field for the unit only when the chosen field is encrypted.
            // Otherwise any stored entry is removed.
            if (selectedField != null && selectedField.isEncrypted()) {
               registry.putEntry(unitId, selectedField);
            } else {
               registry.removeEntry(unitId);
            }
         }

         this.host.onChange.run();
         this.host.refresh();
      }

   }
}
