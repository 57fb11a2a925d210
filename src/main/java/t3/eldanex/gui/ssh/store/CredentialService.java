/*
 * Keeps SshCredential objects keyed by name in its own store and records which connections use
 * each one through an AssociationStore. Assigning checks that the credential and the connection
 * both exist, unassigns any previous credential, records the new link, sets the credential on the
 * connection and saves that connection to the ConnectionRepository. Renaming or editing rewrites
 * both stores, then pushes the edited credential to every linked connection, dropping links whose
 * connection no longer exists. Telemetry is logged on create, update and delete, and on assignment
 * only when a link actually changed.
 */
package t3.eldanex.gui.ssh.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.ssh.assignment.AssociationStore;
import t3.eldanex.gui.store.FileStore;
import app.utils.connman.Connection3;
import t3.utils.connman.repository.ConnectionRepository;
import t3.utils.telemetry.TelemetryLogger;

/**
 * This class provides methods for managing and assigning SSH credentials. This includes updating, creating,
 * removing credentials, and assigning credentials to associated database connections.
 *
 */
public class CredentialService extends AbstractCredentialService
{

    protected final ConnectionRepository connectionRepository;

    protected final AssociationStore associations;

    /**
     * Built by SshCredentials.initialize with a credential file store and an association store
     * that have separate list paths.
     */
    CredentialService(FileStore repository, ConnectionRepository connectionRepository, AssociationStore associations)
    {
        super(repository);
        this.connectionRepository = connectionRepository;
        this.associations = associations;
    }

    public void assignToConnections(SshCredential sshCredential, List connections, String uiName) throws Exception
    {
        // anyChange latches true once any connection changed, yet every connection is still
        // processed; with three connections of which two already used this credential, one ASSIGN
        // event is logged.
        boolean anyChange = false;
        for (Object connectionObj : connections)
        {
            Connection3 connection = (Connection3) connectionObj;
            boolean result = assignIfChanged(sshCredential, connection);
            if (!anyChange)
                anyChange = result;
        }

        if (anyChange)
            TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.ASSIGN,
                    this.countConnections(sshCredential.getName()));
    }

    public void assignToConnectionByUuid(SshCredential sshCredential, UUID connectionUuid, String uiName) throws Exception
    {
        Connection3 connection = this.connectionRepository.getConnection(connectionUuid);
        if (connection == null)
        {
            Logger.error("Connection with connection UUID of " + connectionUuid + " does not exist!");
            return;
        }
        assignToConnection(sshCredential, connection, uiName);
    }

    public void assignToConnection(SshCredential sshCredential, Connection3 connection, String uiName) throws Exception
    {
        if (assignIfChanged(sshCredential, connection))
            TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.ASSIGN,
                    this.countConnections(sshCredential.getName()));
    }

    private boolean assignIfChanged(SshCredential sshCredential, Connection3 connection) throws Exception
    {
        if (!this.containsKey(sshCredential.getName()))
        {
            Logger.error("Credential with the name " + sshCredential.getName() + " does not exist!");
            return false;
        }

        if (this.connectionRepository.getConnection(connection.getId()) == null)
        {
            Logger.error("Credential " + sshCredential.getName() + "cannot be assigned because connection "
                    + connection.getName() + " does not exist in the repository!");
            return false;
        }

        String oldCredentialName = this.associations.findCredentialName(connection.getId());
        // Assigning the credential a connection already uses returns false, so nothing is saved
        // and no event is logged; a null old name never matches.
        if (sshCredential.getName().equals(oldCredentialName))
            // no change
            return false;

        // associate only adds, so the previous link is removed first or the connection would be
        // listed under two credentials.
        if (oldCredentialName != null)
            unassign(oldCredentialName, connection.getId());

        this.associations.associate(sshCredential.getName(), connection.getId());
        connection.setSshCredential(sshCredential);
        this.connectionRepository.saveConnections(List.of(connection));
        return true;
    }

    public void renameCredential(String oldCredentialName, SshCredential sshCredential, String uiName) throws Exception
    {
        if (!oldCredentialName.equals(sshCredential.getName()))
        {
            // Calls the inherited two-argument rename, which moves the credential entry in this
            // store; it is not a recursive call.
            this.renameCredential(oldCredentialName, sshCredential.getName());
            if (this.associations.containsKey(oldCredentialName))
                this.associations.renameCredential(oldCredentialName, sshCredential.getName());

        }

        // Writes the edited credential under its current name, replacing the entry even when the
        // name did not change.
        this.put(sshCredential.getName(), sshCredential);
        updateConnections(sshCredential, uiName);
    }

    public void createCredential(SshCredential sshCredential, String uiName) throws Exception
    {

        // A null name is rejected and an existing name is left untouched, so this path never
        // overwrites a stored credential.
        if (sshCredential.getName() == null)
        {
            Logger.error("credential or credential.getName() cannot be null!");
            return;
        }
        if (this.containsKey(sshCredential.getName()))
        {
            Logger.error("A credential with the name " + sshCredential.getName() + " exists already!");
            return;
        }
        this.put(sshCredential.getName(), sshCredential);
        TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.CREATE, 0);
    }

    public void deleteCredential(SshCredential sshCredential, String uiName) throws Exception
    {
        if (sshCredential == null)
        {
            Logger.error("credential cannot be null!");
            return;
        }
        int count = 0;
        if (this.associations.containsKey(sshCredential.getName()))
        {
            // The count is read before unassigning, since each dissociate shrinks the set and the
            // last one removes it.
            count = this.countConnections(sshCredential.getName());
            // Iterates a copy because each unassign removes a UUID from the set being read.
            for (Object connIdObj : new ArrayList<>((Collection) this.associations.get(sshCredential.getName())))
                unassign(sshCredential.getName(), (UUID) connIdObj);
            this.associations.remove(sshCredential.getName());
        }

        this.remove(sshCredential.getName());
        TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.REMOVE, count);
    }

    public void unassign(String sshCredentialName, UUID connectionUuid) throws Exception
    {
        this.associations.dissociate(sshCredentialName, connectionUuid);
    }

    public void clearAssignment(Connection3 connection) throws Exception
    {
        String currentCredName = findCredentialName(connection.getId());
        if (currentCredName != null && !currentCredName.isEmpty())
            unassign(currentCredName, connection.getId());
    }

    public List searchCredentials(String pattern)
    {
        // The pattern becomes part of a regular expression matched against the whole name, so
        // "prod" matches "my-prod-key"; the result is an unmodifiable list.
        return keySet().stream().filter(k -> ((String) k).matches(".*" + pattern + ".*")).toList();
    }

    public SshCredential getCredentialForConnection(UUID connectionUuid)
    {
        // null comes back for a null UUID or for a connection with no credential.
        if (connectionUuid == null)
            return null;

        String credentialName = associations.findCredentialName(connectionUuid);
        if (credentialName == null)
            return null;

        return (SshCredential) this.get(credentialName);
    }

    public String findCredentialName(UUID connectionId)
    {
        return associations.findCredentialName(connectionId);
    }

    public boolean isAssigned(String credentialName, UUID connectionUuid)
    {
        return associations.containsKey(credentialName) && ((Set) associations.get(credentialName)).contains(connectionUuid);
    }

    public int countConnections(String credentialName)
    {
        return associations.countConnections(credentialName);
    }

    public List getConnectionsFor(String sshCredentialName)
    {
        // Both an unknown credential and one with no connections give a new empty list; otherwise
        // a copy of the UUIDs is returned.
        if (!this.containsKey(sshCredentialName))
            return new ArrayList();

        if (!associations.containsKey(sshCredentialName))
            return new ArrayList();

        return new ArrayList<>((Collection) associations.get(sshCredentialName));
    }

    private void updateConnections(SshCredential sshCredential, String uiName) throws Exception
    {
        if (sshCredential == null)
            return;

        List connections = new ArrayList<>();

        // With no associations an UPDATE event is still logged, with a count of 0, and nothing is
        // saved.
        if (!this.associations.containsKey(sshCredential.getName()))
        {
            TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.UPDATE,
                    countConnections(sshCredential.getName()));
            return;
        }

        List connIds = new ArrayList<>((Collection) associations.get(sshCredential.getName()));

        for (Object connIdObj : connIds)
        {
            UUID connId = (UUID) connIdObj;

            Connection3 connection = connectionRepository.getConnection(connId);
            if (connection == null)
            {
                // A UUID whose connection is gone is dropped from the associations and skipped.
                unassign(sshCredential.getName(), connId);
                continue;
            }

            connection.setSshCredential(sshCredential);

            connections.add(connection);
        }

        // If every linked connection was gone, nothing is saved and, unlike the branch above, no
        // event is logged.
        if (connections.isEmpty())
            return;

        // All remaining connections are saved in one call before the event with the reduced count.
        this.connectionRepository.saveConnections(connections);
        TelemetryLogger.INSTANCE.logSshCredentialEvent(uiName, SshCredentialAction.UPDATE,
                countConnections(sshCredential.getName()));
    }

}
