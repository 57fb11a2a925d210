/*
 * Follows the same pattern as the deployments listener but with a different fixed address: only a
 * link whose text equals it is launched.
 */
package t3.utils.connman.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class AzurePortalListener extends SelectionAdapter {

    final AiSettingsPanel owner;

    AzurePortalListener(AiSettingsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String link = e.text;
        // The comparison is exact and case-sensitive, so a trailing slash or any extra text does
        // not match.
        if (link.equals("https://portal.azure.com")) {
            Program.launch("https://portal.azure.com");
        }
    }
}
