package t3.utils.json.bson;

/**
 * Writes an array field as compact extended JSON on one line: "name" : [ 1, 2 ].
 */
class TableColumn extends FieldSpecList {

    TableColumn(ValueSerializer2 c) {
        super(c, false);
    }
}
