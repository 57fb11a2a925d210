package t3.eldanex.mongodb.shell.completion;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.HelpEntry;
import t3.utils.mongo.context.api.CompletionSource;

/**
 * Where the proposals of a shell editor come from: the connection's metadata and the editor's own
 * completion source.
 */
public class CompletionContext implements t3.utils.completion.CompletionSource {

    private final ShellMetadata metadata;
    private final CompletionSource source;

    public CompletionContext(ShellMetadata metadata, CompletionSource source) {
        this.metadata = metadata;
        this.source = source;
    }

    @Override
    public String getDatabaseName() {
        return source.getDatabaseName();
    }

    /** Names offered at the start of an expression. */
    public List<HelpEntry> getEntries() {
        List<HelpEntry> entries = source.getEntries();
        return entries != null ? entries : Collections.emptyList();
    }

    /** The collections of the script's database; empty when they cannot be read. */
    public List<HelpEntry> getCollections() {
        List<HelpEntry> collections = metadata == null ? null : metadata.listCollections(getDatabaseName());
        return collections != null ? collections : Collections.emptyList();
    }

    @Override
    public List<String> getCollectionNames(String database) {
        List<HelpEntry> collections = metadata == null ? null : metadata.listCollections(database);
        return collections == null ? Collections.emptyList()
            : collections.stream().map(HelpEntry::getName).collect(Collectors.toList());
    }

    @Override
    public List<String> getFieldNames(String database, String collection) {
        List<String> fields = metadata == null ? null : metadata.listFields(database, collection);
        return fields != null ? fields : Collections.emptyList();
    }
}
