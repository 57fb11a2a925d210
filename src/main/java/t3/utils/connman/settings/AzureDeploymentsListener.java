/*
 * Opens a fixed web page with the system's default program when a link whose text exactly matches
 * that address is selected.
 */
package t3.utils.connman.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class AzureDeploymentsListener extends SelectionAdapter {

    final AiSettingsPanel owner;

    AzureDeploymentsListener(AiSettingsPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String link = e.text;
        // Any other link text is ignored, and the event's text must be non-null or equals throws.
        if (link.equals("https://oai.azure.com/resource/deployments")) {
            Program.launch("https://oai.azure.com/resource/deployments");
        }
    }
}
