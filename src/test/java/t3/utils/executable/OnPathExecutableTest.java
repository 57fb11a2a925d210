package t3.utils.executable;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/**
 * A tool chosen "on path" is looked up in the folders of PATH when it is used.
 */
class OnPathExecutableTest {

    @Test
    void resolvesToolOnPathAndRefusesMissingOne() throws Exception {
        // sh is taken to be on PATH, and it must resolve to an absolute path that can be executed.
        Path sh = Paths.get(new OnPathExecutable("sh").resolvePath());
        assertTrue(sh.isAbsolute() && Files.isExecutable(sh));

        // The name is chosen so that no folder on PATH holds it.
        assertThrows(ToolException.class, () -> new OnPathExecutable("no-such-tool-9f3c").resolvePath());
    }
}
