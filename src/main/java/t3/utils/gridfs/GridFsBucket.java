package t3.utils.gridfs;

/**
 * A view of the files of one GridFS bucket, which the file operations of the controller update
 * when they are done.
 */
public interface GridFsBucket extends FileListener {
}
