/*
 * Forwards each selection of the checkbox to its control's stateChanged, so each click reaches the
 * state framework.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
		final CheckboxControl control;

		CheckboxSelectionListener(CheckboxControl control) {
			this.control = control;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			control.stateChanged();
		}
	}
