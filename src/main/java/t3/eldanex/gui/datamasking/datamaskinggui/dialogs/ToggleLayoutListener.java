/*
 * Switches a stack layout between two pages according to the owner's fixed-percentage radio
 * button, and records that choice on the owner.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Toggle the two layout groups.
 */
class ToggleLayoutListener extends SelectionAdapter
{
    final StackLayout stack;
    final Composite firstPage;
    final Composite secondPage;
    final Composite container;
    final SubtractNumberSubstitutionEditor owner;
    
    ToggleLayoutListener(SubtractNumberSubstitutionEditor owner,StackLayout stack, Composite firstPage,Composite secondPage,Composite container)
    {
        super();
        this.owner=owner;
        this.stack=stack;
        this.firstPage=firstPage;
        this.secondPage=secondPage;
        this.container=container;
    }
    @Override
    public void widgetSelected(SelectionEvent evt) 
    {
        boolean selection=owner.fixedPercentageButton.getSelection();
        // When the button is checked, firstPage goes on top; otherwise secondPage does. The new
        // top is made visible and the container is laid out again so the swap shows at once, then
        // useSubtractFixedPercentage is set to match.
        stack.topControl=selection ? firstPage : secondPage;
        stack.topControl.setVisible(true);
        container.layout();
        owner.useSubtractFixedPercentage=selection;
    }
}
