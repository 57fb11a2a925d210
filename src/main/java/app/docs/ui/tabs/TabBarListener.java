/*
 * Forwards both item and selection changes from the model to TabBar.rebuildTabs, so either event
 * rebuilds the whole tab row.
 */
package app.docs.ui.tabs;

class TabBarListener implements DetailViewCallbacks {
   final TabBar owner;

   TabBarListener(TabBar tabBar) {
      this.owner = tabBar;
   }

   @Override
   public void onItemsChanged() {
      this.owner.rebuildTabs();
   }

   @Override
   public void onSelectionChanged() {
      this.owner.rebuildTabs();
   }
}
