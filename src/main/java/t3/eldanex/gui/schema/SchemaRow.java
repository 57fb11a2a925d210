package t3.eldanex.gui.schema;

/**
 * A row of a Reschema's unit list: the unit, its number and how many target collections it has.
 */
class SchemaRow {
    private final int number;
    private final SchemaUnit unit;

    SchemaRow(int number, SchemaUnit unit) {
        this.number = number;
        this.unit = unit;
    }

    String getLabel() {
        return "Unit " + number + ": " + unit.getIndexModel().describe();
    }

    /**
     * Reading the count also rebuilds the unit's collection list from its targets when the unit
     * has any.
     */
    int getCount() {
        return unit.getTargetCollections().size();
    }

    SchemaUnit getUnit() {
        return unit;
    }
}
