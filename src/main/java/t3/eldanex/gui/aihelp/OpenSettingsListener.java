package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The header's Configure button: opens the AI helper's page of the preferences.
 */
class OpenSettingsListener extends SelectionAdapter {

    final AiHelpComposite composite;

    OpenSettingsListener(AiHelpComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.openSettings();
    }
}
