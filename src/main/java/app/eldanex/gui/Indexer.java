package app.eldanex.gui;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import app.utils.DbRefTarget;
import app.utils.DocumentFactory;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionMode;
import app.utils.connman.SqlConnectionManager;
import app.utils.connman.StatusLogger;
import app.utils.docsview.DocsViewControllerMongo;
import app.utils.docsview.DocumentsViewState;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.ViewNode;
import app.utils.sqlexport.MigrationExporter;
import com.google.common.util.concurrent.ListenableFuture;
import com.mongodb.client.model.ClusteredIndexOptions;
import com.mongodb.client.model.TimeSeriesOptions;
import org.eclipse.swt.widgets.Shell;
import t3.eldanex.gui.index.model.IndexInfo;
import t3.eldanex.gui.masking.DataMaskingService;
import t3.eldanex.gui.validation.ValidationSettings;
import t3.utils.codec.fields.DocumentTransferRunner;
import app.utils.connman.ConnectionConfig;
import t3.utils.functions.FunctionStore;
import t3.utils.gridfs.ColumnType;
import t3.utils.gridfs.GridFsBucket;
import t3.utils.gridfs.GridFsFile;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.shortcut.ActionId;
import t3.utils.operations.OperationManager;
import t3.utils.tools.ToolSet;
import t3.utils.users.RoleManager;

/**
 * The operations of the MongoDB controller that the main window and its views call: connecting,
 * the database browser's create/drop/rename actions, indexes, validation, GridFS buckets and the
 * shared services. {@code AppController} implements it.
 */
public interface Indexer {

    Connection2 openConnectDialog(boolean createNew);

    Connection2 connectTo(UUID id, boolean createNew);

    ListenableFuture connectToAsync(UUID id, boolean createNew);

    Connection2 connectSaved(UUID id);

    Connection2 connectNode(Connection3 node);

    Connection2 connectNodeWith(Connection3 node, ConnectionConfig connConfig);

    ListenableFuture connectSavedAsync(UUID id);

    ListenableFuture connectNodeAsync(Connection3 node, ConnectionConfig connConfig);

    void connectInBackground(Connection3 node, StatusLogger sl, ConnectionConfig connConfig, ConnectionMode reason);

    boolean disconnectConnection(Connection2 conn);

    void selectNode(Connection2 conn, Object nodeToSelect);

    void refreshParsers();

    void clearCollections(List nodes);

    void confirmDropCollections(List selected);

    void dropCollections(List collNodes);

    void renameCollection(CollectionTreeNode collNode);

    void renameView(ViewNode view);

    void createCollection(DatabaseNode node, String collectionName, boolean capped, long size, long docNum, String storageEngineOptions, ValidationSettings schemaRules, Optional optionalCollationDocument, boolean isTimeSeries, long expireAfterSeconds, TimeSeriesOptions timeSeriesOptions, ClusteredIndexOptions clusteredIndexOptions, String shellText);

    void addGridFsBucket(DatabaseNode dbNode);

    void addDatabase(ServerNode node);

    void dropDatabases(List dbNodes);

    void dropIndexes(List indexNodes);

    void setIndexesHidden(List indexNodes, boolean isHidden);

    void createIndexFromForm(Connection2 connection, String db, String collection, IndexInfo indexFormPanel, boolean hideOrShowIndex, String indexName, Function functionToInvoke, Consumer callback);

    void showIndex(Connection2 conn, String db, String collectionName, String indexName, Function funcToRun);

    void showValidationRules(Connection2 conn, String db, String collectionName, Function funcToRun);

    void updateValidation(Connection2 conn, String db, String collectionName, ValidationSettings options, Consumer consumer);

    Document2 parseJson(String text) throws InvalidJsonException;

    RoleManager getRoleManager();

    FunctionStore getFunctionStore();

    ToolSet getToolSet();

    DbRefTarget toDbRef(DocumentField field);

    boolean uploadFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, String gridfsfile, int offset, int length, ColumnType cType, int colIndex);

    boolean uploadFolder(Connection2 c, String db, String bucketName, GridFsBucket bucket, String gridfsfile, int offset, int length, ColumnType cType, int colIndex);

    boolean uploadFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String filePath, boolean isDocument2, int offset, int length, ColumnType cType, int colIndex);

    boolean uploadFolderAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, String bucketItem, boolean isDocument2, int offset, int length, ColumnType cType, int colIndex);

    void downloadFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List cids, String filepath);

    void deleteFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids);

    void exportFiles(Connection2 c, String db, String bucketName, GridFsBucket bucket, List ids, boolean isDocument2, boolean autoReplaceSettings);

    void openFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile gridfsfile);

    void openFileAs(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile gridfsfile, String bucketItem);

    void refreshBucket(GridFsBucket bucket);

    boolean renameFile(Connection2 c, String db, String bucketName, GridFsBucket bucket, GridFsFile gridfsfile, String filepath);

    void reloadConnections();

    Collection getConnectionInfos();

    boolean hasConnectionFor(ActionId actionId);

    List getConnectionsFor(ActionId actionId);

    void handleDocsViewState(DocumentsViewState state);

    void shutdownDocsView();

    ConnectionManager2 getConnectionManager();

    SqlConnectionManager getShellManager();

    void applyFullViewFlags(Shell window);

    DocsViewControllerMongo getDocsView();

    DocumentTransferRunner getTransferRunner();

    MigrationExporter getSqlExporter();

    DataMaskingService getDataMasking();

    OperationManager getViewerState();

    DocumentFactory createDocumentFactory();
}
