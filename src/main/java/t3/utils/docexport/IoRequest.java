/*
 * Holds one export request: a type string, a query result set, the handler that processes it and
 * an optional path. Each constructor leaves out a different field, which then stays null. The
 * second constructor leaves path null, so hasPath returns false. The path-only constructor leaves
 * type null.
 */
package t3.utils.docexport;

import java.nio.file.Path;

import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.pylo.export.QueryResultSet;

class IoRequest {

    String type;
    QueryResultSet container;
    ExportQueryResult handler;
    Path path;

    public IoRequest(String type, QueryResultSet container, ExportQueryResult handler,
            Path path) {
        this.type = type;
        this.container = container;
        this.handler = handler;
        this.path = path;
    }

    public IoRequest(String type, QueryResultSet container, ExportQueryResult handler) {

        this.type = type;
        this.container = container;
        this.handler = handler;
    }

    public IoRequest(QueryResultSet container, ExportQueryResult handler, Path path) {

        this.container = container;
        this.handler = handler;
        this.path = path;
    }

    public boolean hasPath() {

        return this.path != null;
    }

    public Path getPath() {
        return path;
    }

    public QueryResultSet getContainer() {
        return container;
    }

    public ExportQueryResult getHandler() {
        return handler;
    }

    public String getType() {
        return type;
    }


}
