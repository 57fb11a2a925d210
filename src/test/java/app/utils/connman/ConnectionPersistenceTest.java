package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.ssl.RootCertSource;

/**
 * A connection saved in the connection manager is there again after a restart; one upgraded from
 * an older connection file keeps its certificate check.
 */
class ConnectionPersistenceTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void useTempHome() {
        System.setProperty("user.home", home.toString());
    }

    @Test
    void savedConnectionIsReadBackWithItsPassword() throws Exception {
        final ConnectionManager2 manager = ConnectionManager2.getInstance();
        final Connection3 saved = manager.parseConnections("mongodb://alice:s3cret@127.0.0.1:27017/?authSource=admin")
                .get(0).getKey();
        saved.setName("Local");
        assertTrue(manager.addConnection(saved));

        final Path file = home.resolve(".3T/connections/" + saved.getId() + ".conn");
        assertFalse(Files.readString(file).contains("s3cret"), "the password is stored encrypted");

        // a restart: the manager holds nothing until the start reloads the saved connections
        manager.getConnections().clear();
        manager.reloadConnections();
        final Connection3 read = manager.findById(saved.getId());
        assertEquals(saved.getId(), read.getId());
        assertEquals("Local", read.getName());
        assertEquals("alice", read.getUsername());
        assertEquals("admin", read.getAuthSource());
        assertEquals("s3cret", read.getPassword().withChars(String::new));
        assertEquals(saved.getConnectionString(), read.getConnectionString());
    }

    @Test
    void anOldFileWithCaFilesKeepsCheckingCertificatesInStrictComplianceMode() {
        System.setProperty("3t.complianceMode", "strict");
        try {
            final LegacyConnectionUpgrade upgrade = new LegacyConnectionUpgrade(new ConnectionFileOwner() {}, "12");
            final Connection3 options = (Connection3) upgrade.getOptions();
            options.setCaPath("ca.pem");
            upgrade.upgrade();
            assertEquals(RootCertSource.DEFAULT, options.certSource);
        } finally {
            System.clearProperty("3t.complianceMode");
        }
    }
}
