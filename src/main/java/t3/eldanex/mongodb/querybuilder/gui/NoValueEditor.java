package t3.eldanex.mongodb.querybuilder.gui;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The editor of a {@link NoValueInput}: the input carries no value, so there is nothing to edit,
 * and the state the editor saves is the input it was built from.
 */
public class NoValueEditor implements ActionCallback {

    private final NoValueInput input;

    public NoValueEditor(NoValueInput input, TabContext context) {
        this.input = input;
    }

    @Override
    public AbstractQueryBuilder getState() {
        return input;
    }
}
