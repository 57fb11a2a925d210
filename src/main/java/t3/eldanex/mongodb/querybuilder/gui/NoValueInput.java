/*
 * Query-builder input that carries no value of its own. It reports an input count of 1 and the
 * type name "NoValueInput", and its editor is a NoValueEditor built for the given TabContext. Both
 * constructors delegate to AbstractQueryBuilder, and the map variant passes the stored values
 * through.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * An input with no value
 */

public class NoValueInput extends AbstractQueryBuilder {


    public NoValueInput() {
        super();
    }

    public NoValueInput(Map<String, Object > values) {
        super(values);
    }

    @Override
    public int getInputCount() {
        return 1;
    }

    @Override
    public String getType() {
        return "NoValueInput";
    }


    /**
     * Creates the editor for this input.
     */
    public NoValueEditor createNoValueEditor(TabContext context) { 
        return new NoValueEditor(this, context);
    }
    
    
    @Override
    public ActionCallback createEditor(TabContext context) {
        return createNoValueEditor(context);
    }

}
