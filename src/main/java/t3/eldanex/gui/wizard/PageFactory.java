/*
 * Creates a page's controller in a parent Composite from the wizard input and callbacks.
 * WizardFlow keys its pages by the factory instance.
 */
package t3.eldanex.gui.wizard;

import org.eclipse.swt.widgets.Composite;

@FunctionalInterface
public interface PageFactory {
	PageController createPage(Object input, Composite parent, WizardCallbacks callbacks);
}
