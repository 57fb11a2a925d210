/*
 * One wizard step. By default a state is not final, has no page and no next state, so an enum
 * overrides only what it needs.
 */
package t3.eldanex.gui.wizard;

import java.io.Serializable;

public interface WizardState {
	default WizardState nextState(Object data, Serializable model) {
		return null;
	}

	default PageFactory getPageFactory() {
		return null;
	}

	default boolean isFinalState() {
		return false;
	}
}
