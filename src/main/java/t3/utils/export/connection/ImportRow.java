package t3.utils.export.connection;

/**
 * One row of an {@link ImportRowData}: reads its entry and flag from the shared data at its index.
 */
class ImportRow implements ImportItem {

    private final ImportRowData data;
    private final int index;

    ImportRow(ImportRowData data, int index) {
        this.data = data;
        this.index = index;
    }

    @Override
    public String getLabel() {
        // String.valueOf makes a null entry show as "null" instead of throwing.
        return String.valueOf(data.entries.get(index));
    }

    /**
     * A row without a flag counts as enabled.
     */
    @Override
    public boolean isEnabled() {
        // index must lie within both the entries and the flags; a null flag counts as enabled.
        Boolean flag = data.flags[index];
        return flag == null || flag;
    }
}
