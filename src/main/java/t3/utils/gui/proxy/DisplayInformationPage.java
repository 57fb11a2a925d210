package t3.utils.gui.proxy;

import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.licensing.AppContext;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Preference page showing the display information of the licences the program knows (what
 * support asks for), with a button that copies it.
 */
public class DisplayInformationPage extends PreferencePanel {

    public DisplayInformationPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.create().margins(25, 0).spacing(-1, 10).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        new Label(container, SWT.NONE).setText("Licence information:");
        Text info = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        info.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        info.setText(LicenseHelper.getLicenses(false).stream()
                .map(AppContext::getDisplayInfoString).collect(Collectors.joining("\n\n")));

        Button copy = new Button(container, SWT.PUSH);
        copy.setText("Copy to clipboard");
        copy.addSelectionListener(new ShowDisplayInfoListener(this));
    }
}
