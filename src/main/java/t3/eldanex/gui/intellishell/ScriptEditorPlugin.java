/*
 * Query-builder plugin of type "ScriptEditor" with priority 1 whose callbacks are new ScriptEditor
 * panels, each bound to this plugin and to the given tab context.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/** Plugin that creates script editors. */
public class ScriptEditorPlugin extends AbstractQueryBuilder {

  public ScriptEditorPlugin() {}

  public ScriptEditorPlugin(Map props) {
    super(props);
  }

  @Override
  public int priority() {
    return 1;
  }

  @Override
  public String getType() {
    return "ScriptEditor";
  }

  /** Returns the newly created panel */
  public ScriptEditor createPanel(TabContext tabContext) {
    return new ScriptEditor(this, tabContext);
  }

  @Override
  public ActionCallback createCallback(TabContext tabContext) {
    // Each call builds a fresh panel, and that ScriptEditor is itself the returned callback.
    return createPanel(tabContext);
  }
}
