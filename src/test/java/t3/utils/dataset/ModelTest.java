package t3.utils.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.utils.document.FieldType;

/**
 * A model of tables mapped into documents: saved and read back, and pruned of datasets that
 * nothing uses.
 */
class ModelTest {

    @Test
    void savedModelReadsBackEqualAndPrunesUnusedDataset() {
        TableDataset orders = new TableDataset("orders", "shop", "public", "orders");
        TableDataset customers = new TableDataset("customers", "shop", "public", "customers");
        TableDataset notes = new TableDataset("notes", "shop", "public", "notes");
        Model model = new Model(orders);
        model.getRootFields().addField("total", new ColumnNode(new FieldReference("orders", "total"), FieldType.NUMBER));
        model.getRoot().getJoin().attach(customers, "orders",
                Collections.singletonList(new KeyPair("customer_id", "id")));
        model.getRoot().getJoin().attach(notes, "orders", Collections.singletonList(new KeyPair("id", "order_id")));
        GroupNode customer = new GroupNode();
        customer.addField("name", new ColumnNode(new FieldReference("customers", "name"), FieldType.STRING));
        model.getRootFields().addField("customer", customer);

        Map saved = model.toMap();
        Model restored = Model.fromMap(saved);

        assertEquals(model, restored);
        assertEquals(Set.of(notes), restored.findPrunedDatasets());
        restored.renameDataset("customers", "buyers");
        assertNotEquals(model, restored);
        assertEquals(Set.of("customer_id", "id", "total"), restored.getFieldMap().get("orders"));
    }

    @Test
    void detachRemovesWindowAfterAnotherWindow() {
        Model model = new Model(new TableDataset("orders", "shop", "public", "orders"));
        Join items = new Join(new TableDataset("items", "shop", "public", "items"));
        Join notes = new Join(new TableDataset("notes", "shop", "public", "notes"));
        model.getRootFields().addField("items", new FloatingWindow(items));
        model.getRootFields().addField("notes", new FloatingWindow(notes));

        model.detachDataset(notes);

        assertEquals(List.of("items"), model.getRootFields().getFieldNames());
    }
}
