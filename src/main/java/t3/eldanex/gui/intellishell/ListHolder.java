package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups together a list of items with a flag.
 */
class ListHolder {
  /**
   * The flag is fixed at construction, while the list starts empty and is filled by the caller.
   */
  final boolean flag;
  final List items;

  ListHolder(boolean flag) {
    this.flag = flag;
    this.items = new ArrayList();
  }
}
