package app.utils;

import java.util.EnumSet;
import java.util.Set;

import org.bson.Document;

import t3.utils.connman.version.ServerVersion;

/**
 * An entry of the shell's help and completion list: a name, its kind (function, operator,
 * shell-helper ...), how it is called, an optional template to insert and its documentation, with
 * the server and shell versions and the shells it is available in.
 * <p>
 * Version pairs are given as (server version, shell version); null leaves that side open.
 */
public class HelpEntry {

    private final String name;
    private final String kind;
    private final String signature;
    private final String template;
    private final Document help;
    private String category;
    private ServerVersion minServerVersion;
    private ServerVersion maxServerVersion;
    private ServerVersion minShellVersion;
    /**
     * Every shell by default. onlyIn replaces this set rather than adding to it.
     */
    private Set<ShellProduct> shells = EnumSet.allOf(ShellProduct.class);

    public HelpEntry(String name, String kind) {
        // Without a signature of its own, the entry is called by its name.
        this(name, kind, name, null, null);
    }

    public HelpEntry(String name, String kind, String signature) {
        this(name, kind, signature, null, null);
    }

    public HelpEntry(String name, String kind, Document help) {
        this(name, kind, name, null, help);
    }

    public HelpEntry(String name, String kind, String signature, Document help) {
        this(name, kind, signature, null, help);
    }

    /**
     * An entry whose template (with '|' where the cursor goes) is inserted on completion.
     */
    public HelpEntry(String name, String kind, String signature, String template) {
        this(name, kind, signature, template, null);
    }

    public HelpEntry(String name, String kind, String signature, String template, Document help) {
        this.name = name;
        this.kind = kind;
        this.signature = signature;
        this.template = template;
        this.help = help;
    }

    public String getName() {
        return name;
    }

    /**
     * Available from the given server version and shell version on.
     */
    public HelpEntry withVersions(ServerVersion serverVersion, ServerVersion shellVersion) {
        // Both sides are overwritten, so a null here clears a version set earlier.
        this.minServerVersion = serverVersion;
        this.minShellVersion = shellVersion;
        return this;
    }

    public HelpEntry availableSince(ServerVersion serverVersion, ServerVersion shellVersion) {
        return withVersions(serverVersion, shellVersion);
    }

    public HelpEntry since(ServerVersion serverVersion, ServerVersion shellVersion) {
        return withVersions(serverVersion, shellVersion);
    }

    public HelpEntry sinceVersion(ServerVersion serverVersion) {
        // The shell version is left as it was.
        this.minServerVersion = serverVersion;
        return this;
    }

    /**
     * Not available from the given server version on.
     */
    public HelpEntry removedIn(ServerVersion serverVersion, ServerVersion shellVersion) {
        // Only the server version is kept. The shell version passed in is not stored.
        this.maxServerVersion = serverVersion;
        return this;
    }

    public HelpEntry until(ServerVersion serverVersion, ServerVersion shellVersion) {
        return removedIn(serverVersion, shellVersion);
    }

    public HelpEntry untilVersion(ServerVersion serverVersion) {
        this.maxServerVersion = serverVersion;
        return this;
    }

    /**
     * Like the other setters, this changes the entry itself and returns it, so every holder of the
     * entry sees the change.
     */
    public HelpEntry withCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Available only in the given shells.
     */
    public HelpEntry onlyIn(ShellProduct... products) {
        // With no products given, the entry is in no shell at all. Repeated products count once.
        this.shells = EnumSet.noneOf(ShellProduct.class);
        for (ShellProduct p : products) {
            shells.add(p);
        }
        return this;
    }

    @Override
    public String toString() {
        // The category, when set, is shown in place of the kind, e.g. "find(query) (Collection)".
        return signature + " (" + (category != null ? category : kind) + ")";
    }
}
