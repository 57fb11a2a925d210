/*
 * SWT Composite that also keeps a link to its owning SourceChooser, separate from its widget
 * parent.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;

public class OwnedComposite extends Composite {
	
	final SourceChooser parent;
	
	public OwnedComposite( SourceChooser chooser, Composite comp, int style ) {
		super( comp, style );
		parent = chooser;
	}
	
}
