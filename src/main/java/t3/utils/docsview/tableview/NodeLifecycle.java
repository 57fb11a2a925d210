package t3.utils.docsview.tableview;

/**
 * Hooks NodeStack calls on its models. attachNode runs after createNode and also after a
 * successful canReuse.
 */
public interface NodeLifecycle
{ /** Factory method for creating view models */
  public TableViewContext createNode(DocsViewNode cell);
  
  /** If true is returned, the current model is kept for the new node.
      If false is returned, the current model is cleared and destroyed
      and a new model is created */ 
  public boolean canReuse
   (TableViewContext currentModel,DocsViewNode newCell);
  
  /** Receives an instance of the model class to destroy */
  public void destroyNode(TableViewContext model);
  
  /** Called when a model becomes the top of the stack */
  public void attachNode(TableViewContext model); }
