/*
 * Three index report kinds, with no fields or behaviour of their own.
 */
package app.eldanex.gui;

enum IndexReportType
{
    COLLECTION_SCAN,
    INDEX_NAME,
    INDEX_SPEC_DOC
}
