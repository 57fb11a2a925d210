/*
 * Copies to the clipboard the display-information string of each license returned by
 * LicenseHelper.getLicenses(false) when the widget is selected.
 */
package t3.utils.gui.proxy;

import java.util.stream.Collectors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;
import t3.common.licensing.AppContext;
import t3.utils.gui.license.LicenseHelper;

class ShowDisplayInfoListener extends SelectionAdapter {
    final DisplayInformationPage owner;

    ShowDisplayInfoListener(DisplayInformationPage page) {
        this.owner = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Joining with two newlines leaves one empty line between entries; an empty license list
        // copies an empty string.
        String displayDetails = LicenseHelper.getLicenses(false).stream()
            .map(AppContext::getDisplayInfoString).collect(Collectors.joining("\n\n"));
        ClipboardUtils.copyText(displayDetails);
    }
}
