/*
 * Connection source that always returns an empty list and an empty source name.
 */
package app.utils.connman;

import java.util.Collections;
import java.util.List;

class EmptyConnectionsProvider implements ConnectionSource {
   @Override
   public List getConnections() {
      return Collections.emptyList();
   }

   @Override
   public String getSourceName() {
      return "";
   }
}
