package app.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import standins.UpdateServerStandIn;

/**
 * Help > Check for Updates: the installer variables point the check at the update server on this
 * machine, whose descriptor offers a version; the user is told of it when it is newer than the
 * installed one, and that the program is up to date otherwise.
 */
class UpdateCheckTest {

    @Test
    void manualCheckReportsOfferedVersionOnlyWhenNewer() throws Exception {
        try (UpdateServerStandIn standIn = new UpdateServerStandIn(0, "2099.1.0")) {
            System.setProperty("3t.updatesUrl", standIn.getUrl() + "/updates.xml");
            System.setProperty("3t.changelogUrl", standIn.getUrl() + "/changelog.txt");
            UpdateManager manager = new UpdateManager();
            List<Object> heard = new ArrayList<>();
            manager.addObserver((o, status) -> heard.add(status));

            System.setProperty("3t.installedVersion", "2024.1.0");
            manager.performManualUpdateCheck();
            assertTrue(heard.get(0) == UpdateStatus.UPDATE_READY_COMM || heard.get(0) == UpdateStatus.UPDATE_READY_NON_COMM,
                    heard::toString);
            assertEquals("2099.1.0", manager.getAvailableVersion());
            assertTrue(manager.downloadChangelog().contains("2099.1.0"));

            System.setProperty("3t.installedVersion", "2099.1.0");
            manager.performManualUpdateCheck();
            assertEquals(UpdateStatus.ALREADY_UP_TO_DATE, heard.get(1));
        } finally {
            System.clearProperty("3t.updatesUrl");
            System.clearProperty("3t.changelogUrl");
            System.clearProperty("3t.installedVersion");
        }
    }
}
