/*
 * Persists, under each credential name, the set of connection UUIDs that use it, through the
 * inherited MapStore accessors. It also keeps an in-memory reverse map from connection UUID to
 * credential name. The reverse map is filled lazily by findCredentialName and kept in step by
 * associate, dissociate and renameCredential. A credential whose set becomes empty is removed
 * instead of stored empty.
 */
package t3.eldanex.gui.ssh.assignment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import t3.eldanex.gui.ssh.store.AbstractCredentialService;
import t3.eldanex.gui.store.MapStore;

public class AssociationStore extends AbstractCredentialService
{

    private final Map connectionToCredential = new HashMap();

    public AssociationStore(MapStore repository)
    {
        super(repository);
    }

    public String findCredentialName(UUID connectionId)
    {
        // A cache hit skips the scan; on a miss every credential's set is searched and the first
        // one holding the UUID is cached.
        if (connectionToCredential.containsKey(connectionId))
            return (String) connectionToCredential.get(connectionId);

        Set keys = keySet();
        for (Object key : keys)
        {
            Set connectionIds = (Set) get((String) key);
            if (connectionIds.contains(connectionId))
            {
                connectionToCredential.put(connectionId, (String) key);
                return (String) key;
            }
        }

        return null;
    }

    public int countConnections(String credentialName)
    {
        return Optional.ofNullable((Set) get(credentialName)).map(Set::size).orElse(0);
    }

    public void associate(String credentialName, UUID connectionUuid) throws Exception
    {
        Set connectionNames = (Set) get(credentialName);
        if (connectionNames == null)
            connectionNames = new HashSet<>();
        // Only adds; a connection already listed under another credential stays there, which is
        // why CredentialService unassigns the old one first.
        connectionNames.add(connectionUuid);

        put(credentialName, connectionNames);
        connectionToCredential.put(connectionUuid, credentialName);
    }

    public void dissociate(String credentialName, UUID connectionId) throws Exception
    {
        Set connectionNames = (Set) get(credentialName);
        if (connectionNames == null)
            return;

        connectionNames.remove(connectionId);
        // Removing the key once the set is empty makes containsKey false and countConnections 0
        // for that credential.
        if (connectionNames.isEmpty())
            remove(credentialName);
        else
            put(credentialName, connectionNames);

        connectionToCredential.remove(connectionId);
    }

    @Override
    public synchronized void renameCredential(String oldCredentialName, String newCredentialName) throws Exception
    {
        if (!containsKey(oldCredentialName))
            return;

        // The UUIDs are copied under the old name before the repository rename, then repointed in
        // the cache to the new name.
        List connectionUuids = new ArrayList((Collection) get(oldCredentialName));

        super.renameCredential(oldCredentialName, newCredentialName);

        for (Object connectionUuidObj : connectionUuids)
        {
            UUID connectionUuid = (UUID) connectionUuidObj;
            connectionToCredential.put(connectionUuid, newCredentialName);
        }
    }

}
