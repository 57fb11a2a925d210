package t3.eldanex.gui.fieldtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;
import t3.eldanex.gui.operations.Operation;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * A target schema of the reschema editor turns into the operations that build it, parents before
 * their subfields, and survives being saved and read back.
 */
class SchemaRootTest {

    private static List<String> describe(SchemaRoot root) {
        // Each descriptor is cast to Operation only to read its description.
        return ((List<?>) root.toDescriptors()).stream().map(o -> ((Operation) o).getDescription())
                .collect(Collectors.toList());
    }

    @Test
    void targetSchemaGivesItsOperationsAndReadsBack() {
        CollectionInfo users = new CollectionInfo(UUID.randomUUID(), "shop", "users");
        SchemaRoot root = new SchemaRoot(users);
        root.addChild(new FieldNode("name", FieldType.STRING, null));
        FieldNode address = new FieldNode("address", FieldType.UNKNOWN, null);
        root.addChild(address);
        address.addChild(new FieldNode("city", FieldType.UNKNOWN, "location.city"));

        List<String> operations = describe(root);
        // Three fields give four operations. Position 1 is not checked; 0, 2 and 3 fix that name
        // comes first and that city follows its parent address.
        assertEquals(4, operations.size(), operations.toString());
        assertEquals("Added new field name (String) to users", operations.get(0));
        assertEquals("Added new field address (Unknown) to users", operations.get(2));
        assertEquals("Added field city (location.city) to address", operations.get(3));

        assertEquals("location.city", root.findByPath("address.city").getSourceField());
        // Paths start at the root: city is found only through address.
        assertNull(root.findByPath("city"));

        SchemaRoot restored = SchemaRoot.deserializeRoot(users, root.toMap());
        // The operations read back from toMap must match in content and in order.
        assertEquals(operations, describe(restored));
    }
}
