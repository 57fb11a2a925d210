/*
 * On hover, sets the composite's tooltip to the Note text of the area under the pointer, or clears
 * it when there is none; when the pointer leaves, it clears the canvas highlight.
 */
package t3.utils.explain.view;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain2.Note;

class TooltipTrackListener extends MouseTrackAdapter {
	final Composite composite;
	final PlanCanvas owner;

	TooltipTrackListener(PlanCanvas owner, Composite composite) {
		this.owner = owner;
		this.composite = composite;
	}

	@Override
	public void mouseHover(MouseEvent e) {
		String tt = null;
		// Uses the raw hit area rather than the enclosing framed node, so the innermost element's
		// note wins.
		var hovered = owner.nodeAt(e.x, e.y);
		if (hovered != null) {
			var element = hovered.getNote();
			if (element instanceof Note) {
				tt = ((Note) element).getText();
			}
		}
		// A null value removes any tooltip left from an earlier hover.
		composite.setToolTipText(tt);
		super.mouseHover(e);
	}

	@Override
	public void mouseExit(MouseEvent e) {
		owner.clearHover();
	}
}
