package t3.utils.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The anonymous id read from a Robo 3T configuration loses blanks and braces; nothing left means
 * no id.
 */
class Robo3TConfigTest {

    @Test
    void normalizesAnonymousId() {
        // Blanks and braces are stripped from both ends; when nothing is left, and for null input,
        // the result is null.
        assertEquals("abc", Robo3TConfig.normalizeId(" {abc} "));
        assertNull(Robo3TConfig.normalizeId("{}"));
        assertNull(Robo3TConfig.normalizeId(null));
    }
}
