/*
 * Describes the onboarding tab to the tab framework: type "OnboardingTab" and order 1. create
 * builds an OnboardingTab from the TabContext, whose "parent" parameter must hold the Composite.
 */
package t3.eldanex.gui.onboarding;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class OnboardingTabDescriptor extends AbstractQueryBuilder {
    public OnboardingTabDescriptor() {
    }

    public OnboardingTabDescriptor(Map state) {
        super(state);
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getType() {
        return "OnboardingTab";
    }

    public OnboardingTab createTab(TabContext context) {
        return new OnboardingTab(this, context);
    }

    @Override
    public ActionCallback create(TabContext context) {
        return createTab(context);
    }
}
