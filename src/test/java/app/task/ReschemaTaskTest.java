package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Sorts;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.document.Document2;
import app.utils.indextree.ServerNode;
import de.bwaldvogel.mongo.MongoServer;
import standins.CommandBackend;
import eldanex.mongodb.app.AppController;
import t3.eldanex.gui.operations.ExtractArrayOperation;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.SchemaUnit;
import t3.eldanex.gui.schema.SourceRef;
import t3.utils.codec.DocumentConverter;

/**
 * A saved Reschema run as a task: a unit that extracts the city of each person into a new
 * collection changes both collections as the unit says.
 */
class ReschemaTaskTest {

    @Test
    void extractsAFieldIntoANewCollection() {
        MongoServer server = new MongoServer(new CommandBackend());
        server.bind("127.0.0.1", 0);
        MongoClient client = MongoClients.create("mongodb://127.0.0.1:" + server.getLocalAddress().getPort());
        Shell shell = new Shell(Display.getDefault());
        try {
            MongoDatabase crm = client.getDatabase("crm");
            crm.getCollection("people").insertOne(new Document("_id", 1).append("name", "Ann").append("city", "Paris"));
            crm.getCollection("people").insertOne(new Document("_id", 2).append("name", "Bob").append("city", "Rome"));
            shell.setLayout(new GridLayout());
            AppWindow window = AppWindow.create(shell);
            new AppController(window);
            window.createContents();
            Connection2 connection = new Connection2(new Connection3(), client);
            window.showItems(new ArrayList<>(List.of(new ServerNode(connection))));

            CollectionInfo people = new CollectionInfo(connection.getId(), "crm", "people");
            CollectionInfo cities = new CollectionInfo(connection.getId(), "crm", "cities");
            SchemaUnit unit = new SchemaUnit(new SourceRef(connection.getId(), "crm", "people"));
            unit.getTargetCollections().addAll(List.of(people, cities));
            unit.getOperations().add(new ExtractArrayOperation(people, cities, "city", false));
            // saved and run as the task list runs it
            new ReschemaTask("split", Map.of("units", List.of(unit.toMap()))).execute(false);

            List<Document> persons = crm.getCollection("people").find().sort(Sorts.ascending("_id")).into(new ArrayList<>());
            assertEquals(List.of(new Document("_id", 1).append("name", "Ann").append("city_foreignKey", 0),
                    new Document("_id", 2).append("name", "Bob").append("city_foreignKey", 1)), persons);
            List<Document> extracted = crm.getCollection("cities").find().projection(new Document("_id", 0))
                    .sort(Sorts.ascending("city_foreignKey")).into(new ArrayList<>());
            assertEquals(List.of(new Document("extractedValue", "Paris").append("city_foreignKey", 0),
                    new Document("extractedValue", "Rome").append("city_foreignKey", 1)), extracted);
        } finally {
            shell.dispose();
            client.close();
            server.shutdownNow();
        }
    }

    @Test
    void extractedArrayElementsBecomeTheKeysOfTheirNewDocuments() {
        UUID connection = UUID.randomUUID();
        ExtractArrayOperation extract = new ExtractArrayOperation(new CollectionInfo(connection, "crm", "people"),
                new CollectionInfo(connection, "crm", "codes"), "codes", true);
        Document2 person = DocumentConverter.toStrictObject(new Document("_id", 1).append("codes", List.of("12", "15")));
        extract.applyQuietly(person, person);
        // each element now holds the key of the document it was extracted to (0 and 1), not its own value
        assertEquals(new Document("_id", 1).append("codes", List.of(0, 1)), DocumentConverter.toDocument(person));
    }

    @Test
    void aDocumentWithoutTheExtractedFieldIsKeptAsItIs() {
        UUID connection = UUID.randomUUID();
        CollectionInfo people = new CollectionInfo(connection, "crm", "people");
        ExtractArrayOperation extract = new ExtractArrayOperation(people, new CollectionInfo(connection, "crm", "cities"), "city", false);
        Document2 person = DocumentConverter.toStrictObject(new Document("_id", 1));

        assertEquals(List.of(person), extract.applyQuietly(person, person).getOutputs().get(people));
    }
}
