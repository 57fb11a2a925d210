/*
 * Single-method source of a server list, returned as a raw List.
 */
package t3.utils.connman.net;

import java.util.List;

@FunctionalInterface
public interface ServerListProvider
{
    List getServers();
}
