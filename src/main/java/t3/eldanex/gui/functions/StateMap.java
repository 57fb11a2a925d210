/*
 * State for the functions tab. It reports the fixed tab index 1 and the type key "FunctionTab",
 * and when asked for a tab item it builds a JsFunctionTab bound to this state and the given
 * context.
 */
package t3.eldanex.gui.functions;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class StateMap extends AbstractQueryBuilder {
    
    public StateMap() {}
    
    public StateMap(Map map) {
        super(map);
    }
    
    @Override
    public int getTabIndex() {
        return 1;
    }
    
    @Override
    public String getType() {
        return "FunctionTab";
    }
    
    public JsFunctionTab createTab(TabContext tabContext) {
        return new JsFunctionTab(this, tabContext);
    }
    
    @Override
    public ActionCallback createTabItem(TabContext tabContext) {
        return createTab(tabContext);
    }
    
}
