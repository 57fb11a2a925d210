package t3.eldanex.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import t3.utils.export.ContainerKey;

/**
 * A script unit's target file as the script job saves and reloads it: the file path survives, and
 * an invalid target comes back invalid with the path that made it so.
 */
class ScriptTargetTest {

    @Test
    void invalidTargetKeepsItsStateThroughTheMap() {
        ScriptTarget target = new ScriptTarget(ContainerKey.keyOf("/tmp/out/result.txt"));
        target.setInvalidPath("/tmp/out");
        target.setValid(false);

        // Round-trips through toMap and fromMap, so the equality and every accessor checked below
        // read the restored copy, not the original.
        ScriptTarget restored = ScriptTarget.fromMap(target.toMap());

        assertEquals(target, restored);
        assertEquals("/tmp/out/result.txt", restored.describe());
        assertFalse(restored.isValid());
        assertEquals("/tmp/out", restored.getInvalidPath());
    }

    @Test
    void validTargetSavesNoInvalidPath() {
        ScriptTarget target = new ScriptTarget(ContainerKey.keyOf("result.txt"));

        Map map = target.toMap();
        ScriptTarget restored = ScriptTarget.fromMap(map);

        // A valid target leaves the "invalidPath" key out of the map. On reload its invalid path
        // reads back as an empty string, not null.
        assertFalse(map.containsKey("invalidPath"));
        assertTrue(restored.isValid());
        assertEquals("", restored.getInvalidPath());
        assertEquals("FILE", restored.getContainerType());
    }
}
