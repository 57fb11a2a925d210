package t3.utils.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A setting that is set and saved is in the settings file at the next start, and the listeners
 * hear which settings changed.
 */
class AppSettingsTest {

    @Test
    void savedSettingReadsBackFromTheFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(AppSettings.SETTINGS_FILE);
        // A settings file that does not exist yet is not an error: load gives the defaults, where
        // history is off.
        AppSettings settings = AppSettings.load(file);
        assertFalse(settings.isHistoryEnabled());

        List<Set<String>> heard = new ArrayList<>();
        settings.addChangeListener(heard::add);
        // By the time save returns, the listener has heard exactly one change set, and it names
        // only historyEnabled.
        settings.setHistoryEnabled(true);
        settings.save();

        assertTrue(Files.exists(file));
        assertEquals(List.of(Set.of("historyEnabled")), heard);
        assertTrue(AppSettings.load(file).isHistoryEnabled());
    }

    @Test
    void unreadableFileGivesTheDefaults(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(AppSettings.SETTINGS_FILE);
        // A file that is not a zip archive does not make load throw; it falls back to the
        // defaults.
        Files.writeString(file, "not a zip");
        assertFalse(AppSettings.load(file).isHistoryEnabled());
    }
}
