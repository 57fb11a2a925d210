/*
 * Turns editor events into example refreshes. A TYPE_CHANGE regenerates the sample input from the
 * host's selected value type, while METHOD_UPDATE and EXAMPLE_UPDATE both rerun the host's current
 * masking rule on the example. setExampleRunner has to be called before the first event arrives.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.Objects;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ExampleRunner;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import t3.task.ExampleGenerator;
import t3.utils.sqlexport.types.ValueType;

public class MaskingEventHandler implements MaskingEventListener<MaskingEvent>
{
	final MaskingDialogHost host;

	private ExampleRunner exampleRunner;

	public MaskingEventHandler(MaskingDialogHost host)
	{this.host = host;}

	@Override
	public void handleEvent(MaskingEvent maskingEvent, Object source)
	{
		Objects.requireNonNull(maskingEvent, "event argument cannot be null");
		// Fails fast with a NullPointerException if an event comes before setExampleRunner,
		// instead of failing inside a refresh.
		Objects.requireNonNull(
			exampleRunner, "exampleRunner must be set before notifying the DMDialogHandler");

		switch(maskingEvent)
		{
		case TYPE_CHANGE:
			refreshExampleFromType();
			break;
		case METHOD_UPDATE:
		case EXAMPLE_UPDATE:
			refreshExampleFromMethod();
			break;
		}
	}

	/*
	===========================================================================
	LINKED OBJECTS
	===========================================================================
	*/

	public void setExampleRunner(ExampleRunner er) {this.exampleRunner = er;}

	/*
	===========================================================================
	INTERNALS
	===========================================================================
	*/

	private void refreshExampleFromType()
	{
		ValueType theType = host.getSelectedType();
		// With no type selected, the current example is left as it is.
		if(theType == null) return;
		String example = ExampleGenerator.getExample(theType);
		exampleRunner.setExample(example);
	}

	private void refreshExampleFromMethod()
	{
		host.getSubstitutionType();
		MaskingRule mr = host.getMaskingRule();
		// A missing rule likewise leaves the example untouched.
		if(mr == null) return;
		exampleRunner.runRule(mr);
	}

}
