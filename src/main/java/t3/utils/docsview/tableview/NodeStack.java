/*
 * Keeps a stack of TableViewContext models whose depth follows a node's breadcrumb count.
 * NodeLifecycle hooks create, reuse, attach and destroy the models. Pushing pops deeper models and
 * then reuses or replaces the model at the same depth. Column lists are saved per context value
 * before each push and restored when the push had to pop models. close pops every model and drops
 * the hooks.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class NodeStack implements AutoCloseable
{ public NodeStack(NodeLifecycle hooks)
   { Preconditions.checkNotNull(hooks);
     this.lifecycle=hooks; }

  @Override
  public void close()
   { while (!stack.isEmpty())
       pop();
     // After close the hooks are null, so close must be the last call.
     lifecycle=null; }

  public List getNodes()
   { return (List)stack.stream().collect(Collectors.toList()); }

  public Optional peek()
   { return stack.isEmpty()?Optional.empty()
                :Optional.of((TableViewContext)stack.get(stack.size()-1)); }

  /**
   * Example: with three models and a node of breadcrumb size 1, two models are popped. The
   * remaining top is then reused, or cleared, destroyed and replaced, leaving one model. A deeper
   * node is simply pushed on top.
   */
  public void push(DocsViewNode node)
   { Preconditions.checkNotNull(node);
     // The top model's columns are saved before any pop, so they can be restored when the view
     // returns to it.
     saveExpanded();
     boolean clearedSiblings=false;
     final int targetSize=node.getBreadcrumbs().size();
     while (targetSize<stack.size())
      { pop(); clearedSiblings=true;  }
     if (targetSize==stack.size())
      { // Same depth: keep the current model if it can be reused
        if (peek().isPresent()&&lifecycle.canReuse((TableViewContext)peek().get(),node))
         { lifecycle.attachNode((TableViewContext)peek().get());
           // Saved columns are restored only when the push went back up the stack, not on a
           // forward push.
           if (clearedSiblings)
            restoreExpanded();
           return; }
        peek().ifPresent(n->((TableViewContext)n).clearState());
        pop(); }
     final TableViewContext model=lifecycle.createNode(node);
     stack.add(model);
     lifecycle.attachNode(model);
     if (clearedSiblings)
      restoreExpanded(); }
  
  private void restoreExpanded()
  { peek().ifPresent
     (mainModel->
        { final Object ctx=((TableViewContext)mainModel).getContext().getValue();
          // The saved-column map is an IdentityHashMap, so a lookup only matches the exact context
          // object that was saved, not an equal one.
          final List savedCols=(List)expandedState.getOrDefault(ctx,null);
          if (savedCols!=null)
           ((TableViewContext)mainModel).setColumns(savedCols); }); }
  
  public void saveExpanded()
  { peek().ifPresent
     (mainModel->
        { final List mainModelCols=((TableViewContext)mainModel).getColumns();
          final Object ctx=((TableViewContext)mainModel).getContext().getValue();
          // An empty column list removes any saved entry rather than storing an empty one.
          if (mainModelCols.isEmpty())
           expandedState.remove(ctx);
         else
           expandedState.put(ctx,mainModelCols); }); }
  
  public void clearSaved()
  { expandedState.clear(); }
  
  private void pop()
   { if (stack.isEmpty())
      return;
     lifecycle
      .destroyNode((TableViewContext)stack.remove(stack.size()-1)); }

  private final List stack=
   new ArrayList();
  private final Map expandedState=new IdentityHashMap();
  private NodeLifecycle lifecycle;
  
  }
