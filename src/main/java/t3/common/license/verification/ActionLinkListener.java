/*
 * Forwards a link click to a LinkAction, passing the event's text, which for an SWT Link is the
 * clicked anchor's href, or its text when it has none.
 */
package t3.common.license.verification;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionLinkListener extends SelectionAdapter {

	final LinkAction link;

	ActionLinkListener(LinkAction link)
	{
		this.link = link;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		link.invoke(e.text);
	}
}
