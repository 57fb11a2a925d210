/*
 * Narrows the connection-finder hooks of ConnectionFinderBase to Connection3 models. Subclasses
 * supply host:port parsing, host-list splitting, connection-string building, lookup by UUID and
 * asynchronous connecting.
 */
package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import t3.utils.connman.model.ConnectionFormatException;

public abstract class AbstractConnectionFinder extends ConnectionFinderBase {
  @Override
  abstract Pair parseHostPort(String hostPort)
      throws ConnectionFormatException;

  @Override
  abstract List splitHosts(String hosts);

  abstract String buildConnectionString(Connection3 connection, boolean includeUser, boolean includePassword,
      boolean appNameOverride, boolean includeDb);

  @Override
  String buildConnectionString(ConnectionConfig model, boolean includeUser, boolean includePassword,
      boolean appNameOverride, boolean includeDb) {
    // Casts the generic model to Connection3 and delegates to the abstract overload, so any model
    // that is not a Connection3 fails here with a ClassCastException.
    return buildConnectionString((Connection3) model, includeUser, includePassword, appNameOverride, includeDb);
  }

  @Override
  abstract String buildConnectionString(Collection connection, boolean includeUser,
      boolean includePassword, boolean appNameOverride, boolean includeDb);

  abstract Connection3 findConnectionById(UUID id);

  abstract ListenableFuture connectAsync(Connection3 newConn, StatusLogger logger);
}
