/*
 * Operation kinds whose toString gives a display label, such as "Import" for IMPORT.
 */
package t3.utils.docexport;

public enum OperationType {

    IMPORT("Import"), EXPORT("Export"), COPY("Copy");

    private final String displayString;

    OperationType(String displayString) {
        this.displayString = displayString;
    }

    @Override
    public String toString() {

        return displayString;
    }

}
