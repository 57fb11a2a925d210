package t3.utils.export.connection;

/**
 * The side of an import that a connection field edits, by its label (e.g. "Target"); a
 * {@link ConnectionPicker} titles itself with it.
 */
class ImportSide {

    final String string;

    ImportSide(String string) {
        this.string = string;
    }
}
