/*
 * Four constants, each naming one way to handle a duplicate file.
 */
package t3.utils.gridfs;

public enum DuplicateFileAction {

    CREATE_COPY, OVERWRITE, SKIP, BREAK

}
