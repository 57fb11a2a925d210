/*
 * Defines the two export targets, each pairing a menu label with an immutable map from file
 * extension to the description shown for that extension in a file filter, for example "docx" to
 * "MS Word Documents".
 */
package app.schema.docgen;

import com.google.common.collect.ImmutableMap;

public enum ExportFormat {
    Docx("MS Word (.docx)", ImmutableMap.of("docx", "MS Word Documents")),
    Csv("CSV (.csv)", ImmutableMap.of("csv", "CSV Files"));

    private final String displayName;
    final ImmutableMap<String, String> extensions;

    ExportFormat(String displayName, ImmutableMap<String, String> extensions) {
        this.displayName = displayName;
        this.extensions = extensions;
    }

    public String displayName() {
        return this.displayName;
    }

    public ImmutableMap<String, String> extensions() {
        return this.extensions;
    }
}
