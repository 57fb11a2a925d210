/*
 * Builds a preference panel with four mutually exclusive UUID encoding options, backed by a single
 * selectedEncoding field. createContents lays out a bold heading, the option group and an optional
 * link. Each widget is built inside a supplier passed to addSearchEntry, which returns the
 * widget's text paired with the widget. Each option's callback clears the other three and records
 * its IdFormat, so the field and the checked option stay in step. loadSettings and refresh copy
 * the stored encoding into the options, and applySettings writes the field back to AppSettings.
 */
package t3.utils.gui.proxy;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.FeatureFlags;
import t3.utils.gui.dialogs.preferences.DirectConnectionButton;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.store.AppSettings;
import t3.utils.store.IdFormat;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class UuidEncodingPage extends PreferencePanel {

    /* instance fields */

    private DirectConnectionButton rawOption;
    private DirectConnectionButton csuuidOption;
    private DirectConnectionButton javaOption;
    private DirectConnectionButton pythonOption;

    /**
     * Format chosen on this page; it is set by loadSettings from AppSettings and by each option's
     * callback, and it is persisted only when applySettings runs.
     */
    private IdFormat selectedEncoding;

    /* constructor */

    /**
     * Class constructor.
     *
     * @param parent	parent composite
     */
    public UuidEncodingPage(final Composite parent) {
        // Widgets are created in createContents rather than in this constructor.
        super(parent);
    }

    /* protected methods */

    @Override
    protected void createContents(final Composite parent) {
        /* create container composite - it will have child controls placed in
         * it by the relevant preference page methods
         */
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.swtDefaults()
                .spacing(-1, 5)
                .margins(25, 0)
                .create());
        container.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, true).align(SWT.FILL, SWT.FILL)
                .create());

        // description label
        Composite infoGroup = new Composite(container, SWT.NONE);

        infoGroup.setLayout(LayoutFactory.fillDefaults()
                .margins(5, 5)
                .create());

        infoGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .span(2, 1)
                .create());

        // description label
        addSearchEntry(() -> {
            Label info = new Label(infoGroup, SWT.NONE);
            info.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
            final String labelText = "Legacy UUID (0x03) encoding";
            info.setText(labelText);
            // The pair carries the label's text along with the widget, so the string shown on
            // screen is the same one addSearchEntry receives.
            return new Pair<>(labelText, info);
        });

        // encoding options
        Composite optionsGroup = new Composite(container, SWT.NONE);

        optionsGroup.setLayout(LayoutFactory.fillDefaults()
                .spacing(5, 10)
                .margins(5, 5)
                .create());

        optionsGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        // create the options
        createEncodingOptions(optionsGroup);

        final Composite buttonGroup = new Composite(container, SWT.NONE);
        buttonGroup.setLayout(LayoutFactory.fillDefaults()
                .margins(5, 5)
                .create());
        // Grabbing the spare vertical space and aligning to the end pushes the link section to the
        // bottom of the page.
        buttonGroup.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.END)
                .grab(true, true)
                .create());

        createLinkSection(buttonGroup);

        // load up settings
        loadSettings();
    }

    private void createLinkSection(final Composite buttonGroup) {
        // The link is added only when the ROBO flag is off; when the flag is on, buttonGroup stays
        // empty.
        if (!FeatureFlags.ROBO.isEnabled()) {
            addSearchEntry(() -> {
                Link learnMore = new Link(buttonGroup, SWT.WRAP);
                final String labelText = "Best Practices for UUID Data in Your MongoDB Database (blog.vendor.example)";
                // In the link markup, the anchor's href is the best-practices URL and the visible
                // text is labelText, which is also the string returned for search.
                learnMore.setText("<a href=\"" + AppInfo2.UUID_BEST_PRACTICES_URL + "\">" + labelText + "</a>");
                learnMore.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
                learnMore.addSelectionListener(new UuidBlogLinkListener(this));
                return new Pair<>(labelText, learnMore);
            });
        }
    }

    private void createEncodingOptions(final Composite group) {
        addSearchEntry(() -> {
            rawOption = new DirectConnectionButton(group, "No encoding/Raw data",
                    "No conversion is being performed. Data is read, stored and displayed in "
                            + "the existing byte order.", () -> {
                // Clears the other three options; these fields are read when the callback runs,
                // not when it is created, so options built later in this method are already
                // assigned by then.
                csuuidOption.setSelected(false);
                javaOption.setSelected(false);
                pythonOption.setSelected(false);
                selectedEncoding = IdFormat.RAW;
            });

            // Each option supplies its own search entry rather than building a pair here.
            return rawOption.getSearchEntry();
        });

        addSearchEntry(() -> {
            csuuidOption = new DirectConnectionButton(group, "Legacy .NET/C# encoding",
                      "The default encoding used by the .NET/C# driver. " + AppInfo.getProductName()
                  + " will read, store and display the UUID the same way a .NET application would do.",
                () -> {
                        rawOption.setSelected(false);
                        javaOption.setSelected(false);
                        pythonOption.setSelected(false);

                        selectedEncoding = IdFormat.CSUUID;
                    });

            return csuuidOption.getSearchEntry();
        });

        addSearchEntry(() -> {
            javaOption = new DirectConnectionButton(group, "Legacy Java encoding",
                    "The default encoding used by the Java driver. " + AppInfo.getProductName()
                + " will read, store and display the UUID the same way a Java application would do.",
                () -> {
                    rawOption.setSelected(false);
                    csuuidOption.setSelected(false);
                    pythonOption.setSelected(false);

                    selectedEncoding = IdFormat.JUUID;
                });

            return javaOption.getSearchEntry();
        });

        addSearchEntry(() -> {
            pythonOption = new DirectConnectionButton(group, "Legacy Python encoding",
                    "The default encoding used by the Python driver. " + AppInfo.getProductName()
                + " will read, store and display the UUID the same way a Python application would do.",
                () -> {
                    rawOption.setSelected(false);
                    csuuidOption.setSelected(false);
                    javaOption.setSelected(false);

                    selectedEncoding = IdFormat.PYUUID;
            });

            return pythonOption.getSearchEntry();
        });
    }

    @Override
    protected void applySettings() {
        // Persists whatever selectedEncoding holds, whether it came from the stored value or from
        // the last option callback.
        AppSettings.getInstance().setUuidEncoding(selectedEncoding);
    }

    @Override
    protected void loadSettings() {
        // Clears all four first so that only the stored format ends up checked; the option fields
        // are dereferenced here, so createContents builds the options before it calls this.
        rawOption.setSelected(false);
        csuuidOption.setSelected(false);
        javaOption.setSelected(false);
        pythonOption.setSelected(false);

        // Overwrites any pending choice, so changes that were not applied are discarded.
        selectedEncoding = AppSettings.getInstance().getUuidEncoding();

        // Example: a stored JUUID checks javaOption only, and a value matching none of these cases
        // leaves every option unchecked.
        switch (selectedEncoding) {
            case RAW:
                rawOption.setSelected(true);
                break;

            case CSUUID:
                csuuidOption.setSelected(true);
                break;

            case JUUID:
                javaOption.setSelected(true);
                break;

            case PYUUID:
                pythonOption.setSelected(true);
               break;
        }
    }

    @Override
    public void refresh() {
        // Refreshing reloads from AppSettings, dropping any selection not yet applied.
        loadSettings();
    }
}
