/*
 * Exposes a MongoDB driver ServerAddress as a ServerEndpoint, reading host and port from it on
 * each call and keeping the ConnectionPoolRegistry it was created for.
 */
package t3.utils.connman.net;

import com.mongodb.ServerAddress;

import t3.utils.z.ServerEndpoint;

class MongoServerEndpoint implements ServerEndpoint
{
    final ConnectionPoolRegistry owner;
    final ServerAddress address;

    MongoServerEndpoint(ConnectionPoolRegistry owner, ServerAddress address)
    {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public String getHost()
    {
        return address.getHost();
    }

    @Override
    public int getPort()
    {
        return address.getPort();
    }
}
