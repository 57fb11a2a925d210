package t3.utils.connman.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.ai.MasterKeyStore;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ssh.SecretConverter;

/**
 * Switching the key store re-encrypts the passwords kept in connection files and, for a private
 * store, deletes the old files.
 */
class ConnectionFileStoreTest {

    @TempDir
    Path home;

    private Path connFile;
    private Path legacyFile;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("user.home", home.toString());
        Path folder = Files.createDirectories(home.resolve(".3T").resolve("connections"));
        connFile = folder.resolve("local.conn");
        legacyFile = home.resolve(".3T").resolve("connections.settings");
    }

    private static String write(MasterKeyStore keyStore, String password) {
        return new SecretConverter().toString(new EncryptedSecret(password.toCharArray(), keyStore, true));
    }

    private static String readPassword(Path file, MasterKeyStore keyStore) throws Exception {
        Matcher m = Pattern.compile("<password>(.*)</password>").matcher(Files.readString(file));
        assertTrue(m.find());
        EncryptedSecret secret = (EncryptedSecret) new SecretConverter().fromString(m.group(1));
        return new String(keyStore.decrypt(secret.getEncrypted(), secret.getSalt()));
    }

    @Test
    void passwordsFollowTheNewKeyStoreAndFilesGoAfterAPrivateSwitch() throws Exception {
        MasterKeyStore current = MasterKeyStore.forPassword("old master".toCharArray());
        MasterKeyStore target = MasterKeyStore.forPassword("new master".toCharArray());
        Files.writeString(connFile, "<connection>\n  <name>local</name>\n  <password>" + write(current, "s3cret")
                + "</password>\n</connection>\n", StandardCharsets.UTF_8);
        Files.writeString(legacyFile, "<list><password>" + write(current, "legacy") + "</password></list>");

        ConnectionFileStore store = new ConnectionFileStore();
        LegacyConnectionStore legacy = new LegacyConnectionStore(false);
        assertTrue(store.needsMigration());
        assertTrue(legacy.needsMigration());

        store.convertPasswords(current, target);
        legacy.convertPasswords(current, target);

        assertEquals("s3cret", readPassword(connFile, target));
        assertEquals("legacy", readPassword(legacyFile, target));
        assertTrue(Files.readString(connFile).contains("<name>local</name>"));

        store.deleteLegacyFiles();
        legacy.deleteLegacyFiles();
        assertFalse(store.needsMigration());
        assertFalse(legacy.needsMigration());
    }

    @Test
    void aReadOnlyLegacyStoreLeavesItsFileAlone() throws Exception {
        MasterKeyStore current = MasterKeyStore.forPassword("old master".toCharArray());
        MasterKeyStore target = MasterKeyStore.forPassword("new master".toCharArray());
        Files.writeString(legacyFile, "<list><password>" + write(current, "legacy") + "</password></list>");
        byte[] before = Files.readAllBytes(legacyFile);

        LegacyConnectionStore legacy = new LegacyConnectionStore(true);
        legacy.convertPasswords(current, target);
        legacy.deleteLegacyFiles();

        assertArrayEquals(before, Files.readAllBytes(legacyFile));
    }
}
