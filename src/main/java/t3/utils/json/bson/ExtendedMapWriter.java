package t3.utils.json.bson;

/**
 * Writes a map as a compact extended JSON object on one line: { "key" : value, ... }.
 */
class ExtendedMapWriter extends MapWriter {

    ExtendedMapWriter(WriterRegistry c) {
        super(c, false);
    }
}
