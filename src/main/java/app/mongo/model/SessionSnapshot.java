/*
 * An ExportSession subtype with no extra state; loaded sessions are built as this type.
 */
package app.mongo.model;

public class SessionSnapshot extends ExportSession {}
