package t3.utils.json.bson;

/**
 * Writes a whole document as a shell object with one field per line.
 */
class TextItem extends ObjectFieldWriter {

    TextItem(ValueSerializer2 c) {
        super(c);
    }
}
