package app.utils.connman;

import org.eclipse.jface.viewers.LabelProvider;
import org.pmw.tinylog.Logger;

import t3.utils.connman.model.MongosEntry;
import t3.utils.connman.model.ServerDescription;
import t3.utils.connman.model.ServerEntry;

/**
 * LabelProvider that provides the labels to view a {@code ServerDescription} in the
 * tree-viewer.
 */
class ServerLabelProvider extends LabelProvider {
  /**
   * The parent tab.
   */
  final ServerListTab owner;

  ServerLabelProvider(ServerListTab owner) {
    super();
    this.owner = owner;
  }

  /**
   * Provides the label for an entry in the viewer. Mongos entries get a
   * " (mongos)" suffix, server entries their tag after " - " if it is not empty.
   *
   * @param element the root element to label.
   * @return label for an element in the viewer at this level.
   */
  @Override
  public String getText(Object element) {
    // A null element gets this label without logging; other non-ServerDescription elements get it
    // and are logged.
    String result = "<invalid entry>";
    if ((null != element)
        && element instanceof ServerDescription) {
      final StringBuilder labelTextBuff = new StringBuilder(
          ((ServerDescription) element).getLabel());
      if (element instanceof MongosEntry) {
        labelTextBuff.append(" (mongos)");
      } else if (element instanceof ServerEntry) {
        final String description = ((ServerEntry) element).getServerDetails().tag;
        // The tag must not be null; an empty tag adds no " - " separator.
        if (!description.isEmpty()) {
          labelTextBuff.append(" - ");
          labelTextBuff.append(description);
        }
      }
      // strip removes leading and trailing whitespace from the finished label.
      result = labelTextBuff.toString().strip();
    } else if (null != element) {
      Logger.error("Expected DBServerDescription but received {0}", element.getClass());
    }
    return result;
  }
}
