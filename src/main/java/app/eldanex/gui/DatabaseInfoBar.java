/*
 * Query-builder type that reports type "DatabaseInfoBar" and order 1. For a tab context it returns
 * a new BucketSelector as its action callback. The map constructor hands a raw map to the base
 * class.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class DatabaseInfoBar extends AbstractQueryBuilder {

   public DatabaseInfoBar() {
   }

   @SuppressWarnings("rawtypes")
   public DatabaseInfoBar(Map map) {
      super(map);
   }

   @Override
   public int getOrder() {
      return 1;
   }

   @Override
   public String getType() {
      return "DatabaseInfoBar";
   }

   public BucketSelector createInfoBar(TabContext tabContext) {
      return new BucketSelector(this, tabContext);
   }

   @Override
   public ActionCallback createCallback(TabContext tabContext) {
      return createInfoBar(tabContext);
   }
}
