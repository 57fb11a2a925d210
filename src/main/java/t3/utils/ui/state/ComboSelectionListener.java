/*
 * Reports every selection in the combo to its control's stateChanged, so selection changes reach
 * the state framework.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
		final ComboControl combo;

		ComboSelectionListener(ComboControl control) {
			this.combo = control;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			combo.stateChanged();
		}
	}
