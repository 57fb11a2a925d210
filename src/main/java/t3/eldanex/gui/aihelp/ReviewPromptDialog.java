/*
 * Shows a modal dialog with an explanatory text above a read-only, scrollable view of the prompt
 * body, so the user can read the data that goes out with a prompt. createDialogArea builds the
 * content from the two strings given to the constructor, and createButtonsForButtonBar adds the
 * default buttons plus a Close button.
 */
package t3.eldanex.gui.aihelp;

import static t3.utils.swt.GridDataBuilder.filledGridData;
import static t3.utils.swt.LayoutFactory.gridLayout;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.aihelp.Palette;
import t3.utils.gui.dialogs.BaseDialog;

/**
 * Dialog that shows the data that is sent
 * together with the prompt.
 */
public class ReviewPromptDialog extends BaseDialog
{
    private final String promptBody;

    private Button closeButton;

    private final String text;

    public ReviewPromptDialog( Shell parentShell, String text, String promptBody_ )
    {
        super(parentShell);
        this.text = text;
        this.promptBody = promptBody_;
    }


    @Override
    protected Control createDialogArea( Composite parent)
    {
        this.getShell().setText( "Review prompt data" );

        Composite container = (Composite) super.createDialogArea(parent);

        // The dialog area is given a width of 500 so the wrapping label and the prompt view have a
        // fixed width to lay out against.
        container.setLayoutData( filledGridData().grab( true, true ).size( 500,SWT.DEFAULT ).build() );

        Label info = new Label(container,SWT.WRAP);
        // The fixed width of 350 makes the SWT.WRAP label break long text into lines instead of
        // widening the dialog.
        info.setLayoutData( filledGridData().hint( 4,4 ).size(350,SWT.DEFAULT ).grab( true,false ).build());
        info.setText(text);

        Group grp = new Group(container,SWT.NONE );
        grp.setLayout( gridLayout().build() );
        // The group asks for 400x200, and the text inside scrolls vertically when the prompt body
        // is longer.
        grp.setLayoutData( filledGridData().size(400,200).grab( true,true ).build() );

        Text view = new Text(grp,SWT.WRAP | SWT.V_SCROLL);
        view.setLayoutData( filledGridData().grab( true,true ).build() );
        view.setEditable(false);
        view.setBackground( Palette.CODE_BACKGROUND);

        // Leading and trailing whitespace is trimmed before display, so the view does not open on
        // blank lines.
        String string = promptBody.trim();
        view.setText( string );

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        this.addDefaultButtons( parent );

        // The Close button uses id 0, which JFace's Dialog treats as OK_ID, and it is made the
        // default button.
        closeButton = this.createButton( parent, 0, IDialogConstants.CLOSE_LABEL, true );
    }
}
