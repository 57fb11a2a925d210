/*
 * Builds a two-column composite whose first cell is an inner fill-layout area for caller content,
 * followed by whatever UiThread.addLabel adds for the given string.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ContentPanel extends Composite {
		private final Composite contentArea;

		public ContentPanel(Composite parent, String layoutData) {
			super(parent, SWT.NONE);
			setLayout(LayoutFactory.swtDefaults().numColumns(2).spacing(0, 0).build());

			this.contentArea = new Composite(this, SWT.NONE);
			contentArea.setLayout(LayoutFactory.fillDefaults().build());
			UiThread.addLabel(this, layoutData);

		}

		/**
		 * Hands the inner area to the callback, not this panel, so the controls it creates go into
		 * the first column.
		 */
		public void withContent(Consumer value) {
			value.accept(contentArea);

		}
	}
