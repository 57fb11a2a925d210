package t3.utils.json.bson;

/**
 * Writes numbers and booleans as their plain text, e.g. 42, 1.5, true.
 */
class PlainLiteralWriter extends PlainValueWriter {
}
