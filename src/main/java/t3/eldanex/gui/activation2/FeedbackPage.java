/*
 * Abstract base for a data-collection consent page. buildContent stacks a bold title, then a
 * two-column form with description text, an image and an opt-out check box, then a full-width
 * italic notice. Subclasses insert their own widgets through addExtraContent, which is called once
 * inside the form before the description and once at the end of the outer composite.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.gui.ImageLoader;
import app.utils.gui.ThemeFont;
import app.utils.gui.FontFactory;

public abstract class FeedbackPage extends BaseActivationPage
{

    public FeedbackPage(String pageTitle)
    {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent)
    {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutFactory.create().margins(30, 30, 30, 0).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // The style range is built after the text is set, so its length covers the whole title,
        // trailing newline included.
        final StyledText title = createStyledText(composite, "Please help us to improve Studio 3T \n");
        StyleRange styleRange = new StyleRange();
        styleRange.font = FontFactory.getFont(ThemeFont.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, UiThread.getDisplay());
        styleRange.start = 0;
        styleRange.length = title.getText().length();
        styleRange.fontStyle = SWT.BOLD;
        title.setStyleRange(styleRange);
        title.setWordWrap(true);

        final Composite feedbackForm = new Composite(composite, SWT.NONE);
        feedbackForm.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        feedbackForm.setLayout(LayoutFactory.create().columns(2).build());

        addExtraContent(feedbackForm);

        final StyledText description = new StyledText(feedbackForm, SWT.WRAP);
        description.setEditable(false);
        description.setLayout(LayoutFactory.create().margins(0, 0, 20, 0).build());
        description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
        // Sized from half the parent's width and its full height as they are when the page is
        // built.
        description.setSize(parent.getSize().x / 2 , parent.getSize().y);
        description.append("Help us to improve Studio 3T by allowing Contoso GmbH to collect data while you are using the application, this will help us to understand customers needs and make your experience better.");

        final Label improvementProgram = new Label(feedbackForm, SWT.NONE);
        improvementProgram.setLayoutData(GridDataBuilder.create().build());
        improvementProgram.setImage(ImageLoader.loadImage("t3/utils/setup/customer-improvement-program.png"));

        new Button(feedbackForm, SWT.CHECK).setText("Opt-out from collecting personalized data \n");

        final StyledText styledText = new StyledText(feedbackForm, SWT.WRAP);
        styledText.setEditable(false);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Spans both columns so the notice runs the full width of the form below the other cells.
        gd.horizontalSpan = 2;
        styledText.setLayoutData(gd);
        styledText.setText("I object that Contoso Limited collects data about my use of the software and processes it in a personalized way linked to my user profile for analysis, marketing, and market research purposes. If I object by clicking the box I understand that anonymous usage data will be collected nonetheless. I am aware that the collection of anonymous telemetry may be switched off in Studio 3T preferences. Find more information in the privacy policy.");
        // Italic over the full text length, measured after setText.
        StyleRange italicStyle = new StyleRange();
        italicStyle.start = 0;
        italicStyle.length = styledText.getText().length();
        italicStyle.fontStyle = SWT.ITALIC;
        styledText.setStyleRange(italicStyle);
        styledText.setWordWrap(true);

        // Second hook call, for content below the form.
        addExtraContent(composite);
    }
}
