package t3.utils.connman.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Version rules the feature checks rely on: missing parts count as zero, parts compare as numbers.
 */
class ServerVersionTest {

    @Test
    void comparesPartByPartAsNumbers() {
        // "4.4.0" and 4.4 are equal because a missing patch part counts as zero.
        assertTrue(ServerVersion.parse("4.4.0", null).isAtLeast(ServerVersion.of(4, 4)));
        // Parts compare as numbers, so 10 is above 4 even though "10" sorts below "4" as text.
        assertTrue(ServerVersion.of(4, 10).isAtLeast(ServerVersion.of(4, 4)));
        assertTrue(ServerVersion.of(3, 6, 23).isLowerThan(ServerVersion.of(4, 0)));
        assertFalse(ServerVersion.of(5, 0).isAtMost(ServerVersion.of(4, 4, 9)));
    }

    @Test
    void parsesToolBannersLooselyAndBareVersionsStrictly() {
        // Loose parsing picks the version out of surrounding text; strict parsing needs the whole
        // string, though it does accept a leading "v".
        assertEquals("100.9.4", ServerVersion.parseLoose("mongodump version: 100.9.4 git version: abc").toFullString());
        assertNull(ServerVersion.parseStrict("mongodump version: 100.9.4"));
        assertEquals(ServerVersion.of(7, 0, 2), ServerVersion.parseStrict("v7.0.2"));
        // Text with no version gives null.
        assertNull(ServerVersion.parse("unknown", null));
    }
}
