package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.ssl.RootCertSource;

/**
 * Imports a connection from NoSQLBooster's configuration and checks the settings and the
 * connection string that the import yields.
 */
class NoSqlBoosterImporterTest {

    private static final String CONFIG = "{\"connections\": [{\"name\": \" Local \","
            + " \"uri\": {\"hosts\": [{\"host\": \"db1.example\", \"port\": 27018}],"
            + "  \"options\": {\"ssl\": true, \"authSource\": \"admin\", \"authMechanism\": \"SCRAM-SHA-256\"},"
            + "  \"username\": \"alice\", \"password\": \"secret\"},"
            + " \"certRelated\": {\"sslCAPath\": \"\", \"sslAllowInvalidHostnames\": true},"
            + " \"ssh\": {\"server\": \"\", \"port\": \"22\", \"username\": \"\", \"password\": \"\", \"keyPath\": \"\", \"passphrase\": \"\"}}]}";

    @Test
    void importsServerAuthenticationAndTls() throws Exception {
        final List<Connection3> connections = NoSqlBoosterImporter.getInstance().parseConnections(CONFIG);

        assertEquals(1, connections.size());
        final Connection3 c = connections.get(0);
        assertEquals("Local", c.getName());
        assertEquals(AuthMechanism.SHA256, c.getAuthMechanism());
        assertEquals("admin", c.getAuthSource());
        assertFalse(c.usesSsh());
        assertEquals("mongodb://alice@db1.example:27018/?authSource=admin&authMechanism=SCRAM-SHA-256&directConnection=true&tls=true", c.getConnectionString());
    }

    @Test
    void withoutACaPathTheSystemRootsCheckTheServer() throws Exception {
        assertEquals(RootCertSource.DEFAULT, NoSqlBoosterImporter.getInstance().parseConnections(CONFIG).get(0).certSource);
    }

    @Test
    void rejectsAFileWithoutConnections() {
        assertThrows(ConnectionException.class, () -> NoSqlBoosterImporter.getInstance().parseConnections("{\"theme\": \"dark\"}"));
    }
}
