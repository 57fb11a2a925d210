/*
 * Opens a tagged support-contact URL with the system's default handler when the failure page's
 * support link is clicked.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.links.CsvOptionsPanel;

class SupportLinkListener extends SelectionAdapter
{
    final FailurePage page;

    SupportLinkListener(FailurePage page)
    {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The source, medium and content tags identify this link; the selected anchor itself is
        // not inspected.
        Program.launch(
                CsvOptionsPanel.builder()
                                .source("connectivity-failure-dialog")
                                .medium("link")
                                .content("contact-support")
                                .toUrl()
        );
    }

}
