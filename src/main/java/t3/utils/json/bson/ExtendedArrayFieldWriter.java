package t3.utils.json.bson;

/**
 * Writes an array field as compact extended JSON on one line: "name" : [ 1, 2 ].
 */
class ExtendedArrayFieldWriter extends ArrayFieldWriter {

    ExtendedArrayFieldWriter(WriterRegistry c) {
        super(c, false);
    }
}
