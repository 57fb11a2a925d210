package t3.utils.json.bson;

/**
 * Writes an object field as compact extended JSON on one line: "name" : { "a" : 1 }.
 */
class ExtendedObjectFieldWriter extends ObjectFieldWriter {

    ExtendedObjectFieldWriter(WriterRegistry c) {
        super(c, false, false);
    }
}
