package t3.utils.pylo.export;

import org.bson.Document;

import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;

/**
 * Reads the MongoCursor of a {@link CursorExport}, converting each document; position is the
 * number read so far.
 */
class CursorExportAdapter implements ResultCursor {
    final CursorExport owner;
    private long count = 0;

    CursorExportAdapter(CursorExport owner) {
        this.owner = owner;
    }

    @Override
    public boolean hasNext() {
        return owner.cursor.hasNext();
    }

    @Override
    public Document2 next() {
        // The cursor must give org.bson Documents, or the cast throws.
        Document2 document = DocumentConverter.toStrictObject((Document) owner.cursor.next());
        // Counted after the conversion succeeds, so a failed document is not counted.
        count++;
        return document;
    }

    @Override
    public long position() {
        return count;
    }
}
