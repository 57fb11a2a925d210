package t3.utils.views;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;

/**
 * The saved configuration of a view (such as the application window): a state that builds the
 * view again. Made around a startup component, it keeps that component's state as its child.
 */
public abstract class ConfigBase extends AbstractQueryBuilder {

    protected ConfigBase() {
        super();
    }

    protected ConfigBase(ActionCallback startupAction) {
        super();
        // The startup component's state is saved at construction and becomes this state's child.
        save(startupAction);
    }

    protected ConfigBase(Map<String, ?> config) {
        // Builds the state again from a saved map.
        super(config);
    }
}
