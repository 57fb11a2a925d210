/*
 * Adapts a MapStore to the KeyValueStore interface by forwarding each read and write to it
 * unchanged, so subclasses keep credential or association logic on top while the repository
 * handles storage; the protected rename is the one operation beyond the interface.
 */
package t3.eldanex.gui.ssh.store;

import java.util.List;
import java.util.Set;

import t3.eldanex.gui.store.KeyValueStore;
import t3.eldanex.gui.store.MapStore;

public abstract class AbstractCredentialService implements KeyValueStore
{

    private final MapStore repository;

    public AbstractCredentialService(MapStore repository)
    {
        this.repository = repository;
    }

    /**
     * Synchronized on the service instance; AssociationStore's override is also synchronized and
     * calls this one.
     */
    protected synchronized void renameCredential(String currentCredentialName, String newCredentialName) throws Exception
    {
        this.repository.rename(currentCredentialName, newCredentialName);
    }

    @Override
    public void put(String key, Object value) throws Exception
    {
        this.repository.put(key, value);
    }

    @Override
    public void remove(String key) throws Exception
    {
        this.repository.remove(key);
    }

    @Override
    public boolean containsKey(String key)
    {
        return this.repository.containsKey(key);
    }

    @Override
    public Object get(String key)
    {
        return this.repository.get(key);
    }

    @Override
    public List values()
    {
        return this.repository.values();
    }

    @Override
    public Set keySet()
    {
        return this.repository.keySet();
    }

}
