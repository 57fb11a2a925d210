/*
 * Keeps one editor tab per task and opens, focuses, reloads or closes it. The shared instance
 * records in openTabs which tab shows which task id. Every opening path first checks that map and,
 * if a tab exists, only focuses it. Each new tab is entered into the map and removed again by a
 * dispose listener, so a closed tab no longer counts as open. openTask dispatches on task type to
 * one opener per kind, and most openers go through openTab, which places the tab in the given
 * container or else in the app window's document tabs.
 */
package app.eldanex.gui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.eclipse.swt.widgets.Control;

import t3.utils.telemetry.TelemetryLogger;

public class TaskEvents {

   /**
    * Created lazily by getInstance() on its first call; all callers then share this object and its
    * tab map.
    */
   private static TaskEvents instance;

   /**
    * Captured once, when the shared instance is built, and used for the fallback document tabs and
    * for applying view flags.
    */
   private AppWindow appWindow = AppWindow.getInstance();

   /**
    * Maps task id to the tab content showing the task.
    */
   private BiMap openTabs = HashBiMap.create();

   private TaskEvents() {
   }

   public static TaskEvents getInstance() {
      if (instance == null) {
         instance = new TaskEvents();
      }

      return instance;
   }

   /**
    * True if a tab for given task is currently open.
    */
   public boolean isOpen(app.task.TaskHandle task) {
      // True as long as the tab is in the map. The dispose listener removes it, so a closed tab
      // reads as not open.
      return openTabs.containsKey(task.getId());
   }

   /**
    * Closes the tab of the given task, if one is open; its unsaved changes are dropped.
    */
   public void closeTab(app.task.TaskHandle task) {
      // Does nothing when no tab is registered for the id or when the registered value is not a
      // TabContent.
      Object tab = openTabs.get(task.getId());
      if (tab instanceof t3.utils.ar.tabs.TabContent) {
         ((t3.utils.ar.tabs.TabContent) tab).getTabItem().dispose();
      }
   }

   private void focusTab(final t3.utils.ar.tabs.TabContent tab) {
      // Walks every editor container and selects the tab in the first one that holds it; if none
      // holds it, nothing is selected or focused.
      Iterator tabs = t3.utils.ar.tabs.EditorContainer.allContainers().iterator();
      while (tabs.hasNext()) {
         t3.utils.ar.tabs.EditorContainer tui = (t3.utils.ar.tabs.EditorContainer) tabs.next();
         if (tui.findTabFor(tab) != null) {
            tui.selectContent(tab);
            tab.setFocus();
            break;
         }
      }
   }

   /**
    * Activates existing tab if already open.
    */
   private boolean focusIfOpen(app.task.TaskHandle task) {
      boolean result = false;
      if (isOpen(task)) {
         // Returns true only after focusing, so callers can stop before building a second tab for
         // the same task.
         focusTab((t3.utils.ar.tabs.TabContent) openTabs.get(task.getId()));
         result = true;
      }
      return result;
   }

   /**
    * Ties an existing tab to a task id. A new tab is added and gets a dispose listener. A tab
    * already under another id is moved to the new id, and the same id again changes nothing.
    */
   public void register(t3.utils.ar.tabs.TabContent tab, UUID originalTaskId) {
      // Tab already registered?
      final UUID registeredTaskId = (UUID) openTabs.inverse().get(tab);
      if (registeredTaskId == null) {
         openTabs.put(originalTaskId, tab);
         removeOnDispose(tab);
      } else if (!registeredTaskId.equals(originalTaskId)) {
         // The old key is removed first because Guava's BiMap.put rejects a value already bound to
         // a different key; the tab's dispose listener is already in place, so none is added.
         openTabs.remove(registeredTaskId);
         openTabs.put(originalTaskId, tab);
      }
   }

   private void removeOnDispose(final Control tab) {
      // Removes by tab through the inverse view, so the entry goes whatever task id it is under
      // when the tab is disposed.
      tab.addDisposeListener((event) -> openTabs.inverse().remove(tab));
   }

   /**
    * Opens the task for viewing/editing. If target EditorContainer is not given or container has
    * been disposed, goes to the document tabs of the app window.
    */
   public void openTask(final t3.utils.ar.tabs.EditorContainer tabs, final int indexInTabs, final app.task.TaskHandle task) {
      // The cast for each case relies on the task's type matching its class; a type with no case
      // here opens nothing.
      switch (task.getType()) {
         case EXPORT:
            openExport(tabs, indexInTabs, (app.task.ExportTask) task);
            break;
         case RESCHEMA:
            openReschema(tabs, indexInTabs, (app.task.ReschemaTask) task);
            break;
         case MIGRATION_TO_SQL:
            openMigrationToSql(tabs, indexInTabs, (app.task.MigrationToSqlTask) task);
            break;
         case MIGRATION_FROM_SQL:
            openMigrationFromSql(tabs, indexInTabs, (app.task.MigrationFromSqlTask) task);
            break;
         case DATA_MASKING:
            openDataMasking(tabs, indexInTabs, (app.task.DataMaskingTask) task);
            break;
         case DCS:
            openDataCompare(tabs, indexInTabs, (app.task.DataCompareTask) task);
            break;
         case JSON_IMPORT:
            openJsonImport(tabs, indexInTabs, (app.task.JsonImportTask) task);
            break;
         case CSV_IMPORT:
            openCsvImport(tabs, indexInTabs, (app.task.CsvImportTask) task);
            break;
         case SQL_IMPORT:
            openSqlImport(tabs, indexInTabs, (app.task.SqlImportTask) task);
            break;
         case COLLECTION_IMPORT:
            openCollectionImport(tabs, indexInTabs, (app.task.MongoCollectionImportTask) task);
            break;
         case BSON_FOLDER_IMPORT:
            openBsonFolderImport(tabs, indexInTabs, (app.task.BsonFolderImportTask) task);
            break;
         case BSON_ARCHIVE_IMPORT:
            openBsonArchiveImport(tabs, indexInTabs, (app.task.BsonArchiveImportTask) task);
            break;
         case INTELLISHELL_SCRIPT:
            openIntelliShell(tabs, indexInTabs, (app.task.IntelliShellScriptTask) task);
            break;
      }
   }

   private void openTab(t3.utils.ar.tabs.EditorContainer sourceContainer, int indexInTabs, app.task.TaskHandle task,
         Function<QueryContextHolder, t3.utils.ar.tabs.TabContent> contentBuilder) {
      // An already open task only gets focus, and no second tab is built.
      if (focusIfOpen(task)) {
         return;
      }

      t3.utils.ar.tabs.EditorContainer targetContainer = sourceContainer;
      // A missing or disposed source container falls back to the app window's document tabs. The
      // requested index is then replaced by -1, since it referred to the other container.
      if (targetContainer == null || targetContainer.isDisposed()) {
         targetContainer = appWindow.getDocumentTabs();
         indexInTabs = -1;
      }

      // The item must exist before the content, because the builder receives it, together with the
      // folder and task, through the QueryContextHolder.
      final t3.utils.ar.tabs.TabFolder tabFolder = targetContainer.createFolder();
      final t3.utils.ar.tabs.ContentTabItem item = targetContainer.insertTab(tabFolder, indexInTabs, false);
      item.setShowClose(true);
      final t3.utils.ar.tabs.TabContent tab = contentBuilder.apply(new QueryContextHolder(this, item, tabFolder, task));
      item.setText(task.getName());
      item.setControl(tab);

      targetContainer.selectTab(item);
      appWindow.applyBasicViewFlags(AppWindow.getShell());
      // Registration comes last, so the map only holds tabs whose content was built; if a builder
      // throws, the task stays not open.
      removeOnDispose(tab);
      openTabs.put(task.getId(), tab);
   }

   /**
    * The public overloads pass index -1, and a null container sends the tab to the document tabs.
    */
   public void openExport(final app.task.ExportTask exp) {
      openExport(null, -1, exp);
   }

   public void openExport(t3.utils.ar.tabs.EditorContainer tabs, final app.task.ExportTask exp) {
      openExport(tabs, -1, exp);
   }

   private void openExport(t3.utils.ar.tabs.EditorContainer tabs, int indexInTabs, final app.task.ExportTask exp) {
      openTab(tabs, indexInTabs, exp,
            (QueryContextHolder holder) -> {
               // The view is built on and given the task's parent, not the task passed in, while
               // the map is still keyed by the passed task's id.
               app.task.ExportTask master = (app.task.ExportTask) exp.getParent();

               t3.utils.export.fieldtree.view.FieldTreeExportView exportView =
                     t3.utils.export.fieldtree.view.FieldTreeExportView.create(holder.tabFolder, holder.tab,
                           master);

               exportView.setTask(master);
               return exportView;
            });
   }

   public void openReschema(t3.utils.ar.tabs.EditorContainer tabs, final app.task.ReschemaTask mode) {
      openReschema(tabs, -1, mode);
   }

   private void openReschema(t3.utils.ar.tabs.EditorContainer tabs, int indexInTabs, final app.task.ReschemaTask taskMode) {
      // With the feature disabled, the call returns before openTab, so no tab is built or focused
      // even if one is already open.
      if (!app.utils.AppInfo.isFeatureEnabled(AppWindow.getShell(), app.utils.AppFeature.RESCHEMA)) {
         return;
      }

      openTab(tabs, indexInTabs, taskMode,
            (QueryContextHolder holder) -> {
               // holder.task is the same task that was passed in, so this is its parent, as in
               // openExport.
               app.task.ReschemaTask master = (app.task.ReschemaTask) holder.task.getParent();

               t3.eldanex.gui.schema.ReschemaView view =
                     t3.eldanex.gui.schema.ReschemaView.create(holder.tabFolder, holder.tab,
                           master);
               view.load(master);
               return view;
            });
   }

   public void openCsvImport(t3.utils.ar.tabs.EditorContainer tabs, final app.task.CsvImportTask mode) {
      openCsvImport(tabs, -1, mode);
   }

   private void openCsvImport(t3.utils.ar.tabs.EditorContainer tabs, int indexInTabs, final app.task.CsvImportTask taskMode) {
      openTab(tabs, indexInTabs, taskMode,
            (QueryContextHolder holder) -> {
               app.task.CsvImportTask master = (app.task.CsvImportTask) holder.task.getParent();

               // The view gets the parent task and the source path of that parent's CSV import
               // job.
               return t3.utils.export.connection.CsvImportView.create(holder.tabFolder, holder.tab,
                     master, master.getCsvImportJob().getSourcePath());
            });
   }

   public void openBsonArchiveImport(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.BsonArchiveImportTask modeRef) {
      openBsonArchiveImport(targetTabs, -1, modeRef);
   }

   private void openBsonArchiveImport(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTab, final app.task.BsonArchiveImportTask modeRef) {
      // Unlike the export and CSV paths, this view is given the task itself, not its parent.
      openTab(targetTabs, indexInTab, modeRef,
            (QueryContextHolder holder) -> t3.utils.export.connection.BsonArchiveImportView.create(holder.tabFolder, holder.tab,
                  modeRef.getImportJob().getSourcePath(), modeRef));
   }

   public void openBsonFolderImport(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.BsonFolderImportTask modeRef) {
      openBsonFolderImport(targetTabs, -1, modeRef);
   }

   private void openBsonFolderImport(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTab, final app.task.BsonFolderImportTask modeRef) {
      openTab(targetTabs, indexInTab, modeRef,
            (QueryContextHolder holder) -> t3.utils.export.connection.BsonFolderImportView.create(holder.tabFolder, holder.tab,
                  modeRef.getImportJob().getSourcePath(), modeRef,
                  modeRef.getSourceFolder()));
   }

   public void openCollectionImport(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.MongoCollectionImportTask modeRef) {
      openCollectionImport(targetTabs, -1, modeRef);
   }

   private void openCollectionImport(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.MongoCollectionImportTask modeRef) {
      openTab(targetTabs, indexInTabs, modeRef,
            (QueryContextHolder holder) -> t3.utils.export.connection.CollectionImportView.create(holder.tabFolder, holder.tab,
                  modeRef, modeRef.getImportJob().getSourcePath()));
   }

   public void openJsonImport(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.JsonImportTask modeRef) {
      openJsonImport(targetTabs, -1, modeRef);
   }

   private void openJsonImport(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.JsonImportTask modeRef) {
      openTab(targetTabs, indexInTabs, modeRef,
            (QueryContextHolder holder) -> t3.utils.export.connection.JsonImportView.create(holder.tabFolder, holder.tab,
                  modeRef, modeRef.getImportJob().getSourcePath()));
   }

   public void openSqlImport(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.SqlImportTask modeRef) {
      openSqlImport(targetTabs, -1, modeRef);
   }

   private void openSqlImport(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.SqlImportTask modeRef) {
      if (!app.utils.AppInfo.isFeatureEnabled(AppWindow.getShell(), app.utils.AppFeature.SQL_IMPORT)) {
         return;
      }
      openTab(targetTabs, indexInTabs, modeRef,
            holder -> {
               // Logged inside the builder, so it fires only when a new tab is built, not when an
               // open one is focused.
               TelemetryLogger.INSTANCE.logOpenedSqlImportTab();
               return t3.utils.export.connection.sqlimport.SqlImportView.create(holder.tabFolder, holder.tab,
                     modeRef.getImportJob().getSourcePath(), modeRef);
            });
   }

   public void openMigrationFromSql(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.MigrationFromSqlTask modeRef) {
      openMigrationFromSql(targetTabs, -1, modeRef);
   }

   private void openMigrationFromSql(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.MigrationFromSqlTask modeRef) {
      if (!app.utils.AppInfo.isFeatureEnabled(AppWindow.getShell(), app.utils.AppFeature.SQL_MIGRATION)) {
         return;
      }
      openTab(targetTabs, indexInTabs, modeRef,
            holder -> {
               TelemetryLogger.INSTANCE.logOpenedMigrationFromSqlTab();
               return t3.eldanex.gui.mapping.MigrationFromSqlTabView.create(holder.tabFolder, holder.tab,
                     modeRef.getSqlJob().getDatabaseName(), modeRef);
            });
   }

   public void openMigrationToSql(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.MigrationToSqlTask modeRef) {
      openMigrationToSql(targetTabs, -1, modeRef);
   }

   private void openMigrationToSql(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.MigrationToSqlTask modeRef) {
      if (!app.utils.AppInfo.isFeatureEnabled(AppWindow.getShell(), app.utils.AppFeature.SQL_MIGRATION)) {
         return;
      }
      openTab(targetTabs, indexInTabs, modeRef,
            (QueryContextHolder holder) -> {
               TelemetryLogger.INSTANCE.logOpenedMigrationToSqlTab();
               return t3.eldanex.gui.sqlmapping.MigrationTabView.create(holder.tabFolder, holder.tab,
                     modeRef.getMigrationJob().getDatabaseName(), modeRef);
            });
   }

   /**
    * Shows the results of a migration that ran in this session: its tab, which lists the run's
    * outcome.
    */
   public void showResult(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.MigrationToSqlTask modeRef) {
      // Takes the same path as opening the task: an open tab is only focused, and with the
      // migration feature disabled nothing happens.
      openMigrationToSql(targetTabs, -1, modeRef);
   }

   /**
    * The view gets the task's getParent2() and that parent's getJobCopy(), and loadTask is called
    * with the same parent before the view is returned.
    */
   private void openIntelliShell(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.IntelliShellScriptTask modeRef) {
      openTab(targetTabs, indexInTabs, modeRef,
            (QueryContextHolder holder) -> {
               app.task.IntelliShellScriptTask master = modeRef.getParent2();

               t3.eldanex.gui.model.ScriptJob jobCopy = master.getJobCopy();

               t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab scriptTab =
                     t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab.create(holder.tabFolder, holder.tab,
                           jobCopy, master);

               scriptTab.loadTask(master);
               return scriptTab;
            });
   }

   public void openDataCompare(t3.utils.ar.tabs.EditorContainer targetTabs, final app.task.DataCompareTask modeRef) {
      openDataCompare(targetTabs, -1, modeRef);
   }

   private void openDataCompare(t3.utils.ar.tabs.EditorContainer targetTabs, int indexInTabs, final app.task.DataCompareTask modeRef) {
      openTab(targetTabs, indexInTabs, modeRef,
            (QueryContextHolder holder) -> {
               app.compare.ui.DataCompareSession session = modeRef.getCompareJob().getSession();

               // Holds one entry per left-side id, in the session's order, as returned by the
               // connection manager; the right side is built the same way.
               List left = new ArrayList();
               for (UUID connectionId : session.getLeftIds()) {
                  left.add(app.utils.connman.ConnectionManager2.getInstance()
                        .findConnection(connectionId));
               }
               List right = new ArrayList();
               for (UUID connectionId : session.getRightIds()) {
                  right.add(app.utils.connman.ConnectionManager2.getInstance()
                        .findConnection(connectionId));
               }

               TelemetryLogger.INSTANCE.logOpenedDataCompareAndSync();
               app.compare.ui.ComparePresenter controller =
                     app.compare.ui.ComparePresenter.create(holder.tabFolder, holder.tab, modeRef,
                           appWindow.createCallback(), true);
               // Both connection lists are loaded together with the same session they were
               // resolved from.
               controller.load(left, right, modeRef.getCompareJob().getSession());
               return controller;
            });
   }

   /**
    * Only a registered tab that is a TaskEditorHolder is told of the change; other tabs and tasks
    * with no open tab are skipped.
    */
   public void reloadTab(app.task.TaskHandle task) {
      if (isOpen(task)) {
         Control tab = (Control) openTabs.get(task.getId());
         if (tab instanceof app.tasks.TaskEditorHolder) {
            ((app.tasks.TaskEditorHolder) tab).onChange();
         }
      }
   }

   public void openDataMasking(t3.utils.ar.tabs.EditorContainer tabs, final app.task.DataMaskingTask modeRef) {
      openDataMasking(tabs, -1, modeRef);
   }

   private void openDataMasking(t3.utils.ar.tabs.EditorContainer tabs, int indexInTabs, final app.task.DataMaskingTask modeRef) {
      if (!app.utils.AppInfo.isFeatureEnabled(AppWindow.getShell(), app.utils.AppFeature.DATA_MASKING)) {
         return;
      }

      openTab(tabs, indexInTabs, modeRef,
            holder -> {
               TelemetryLogger.INSTANCE.logDataMaskingOpened();
               return app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingTab.create(holder.tabFolder,
                     holder.tab, modeRef.getJob().getMaskingConfig(), modeRef);
            });
   }

   /**
    * Takes a mongodump archive import handed on by the handler that accepted it: opens its tab in
    * the document tabs.
    */
   public void submitArchiveImport(t3.utils.event.handler.TaskEventHandler handler, app.task.BsonArchiveImportTask task) {
      openBsonArchiveImport(null, -1, task);
   }

   /**
    * Takes a mongodump folder import handed on by the handler that accepted it: opens its tab in
    * the document tabs.
    */
   public void submitFolderImport(t3.utils.event.handler.TaskEventHandler handler, app.task.BsonFolderImportTask task) {
      openBsonFolderImport(null, -1, task);
   }

   /**
    * Takes a data masking task handed on by the handler that accepted it: opens its tab in the
    * document tabs.
    */
   public void submitDataMasking(t3.utils.event.handler.TaskEventHandler handler, app.task.DataMaskingTask task) {
      openDataMasking(null, -1, task);
   }

   /**
    * Takes an IntelliShell script task handed on by the handler that accepted it: opens its tab in
    * the document tabs, on its second page (running and scheduling) when {@code enableScheduling}
    * is set.
    */
   public void submitIntelliShellScript(t3.utils.event.handler.TaskEventHandler handler, app.task.IntelliShellScriptTask task,
         boolean enableScheduling) {
      // Goes through openIntelliShellTab rather than openTab, with the document tabs as target and
      // the flag passed on as shouldExecute.
      openIntelliShellTab(appWindow.getDocumentTabs(), task, enableScheduling);
   }

   /**
    * Builds the tab by hand instead of through openTab. It uses addTab with no index, gives the
    * view the result of the task job's copy(), and loads getParent2() into it. The
    * disposed-container fallback does not apply here.
    */
   public void openIntelliShellTab(t3.utils.ar.tabs.EditorContainer tabs, app.task.IntelliShellScriptTask taskHandle, boolean shouldExecute) {
      if (focusIfOpen(taskHandle)) {
         return;
      }

      t3.eldanex.gui.model.ScriptJob jobCopy = taskHandle.getJob().copy();

      String name = taskHandle.getName();
      t3.utils.ar.tabs.TabFolder tabFolder = tabs.createFolder();
      t3.utils.ar.tabs.ContentTabItem tab = tabs.addTab(tabFolder, false);
      tab.setShowClose(true);
      tab.setText(name);
      t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab scriptTab =
            t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab.create(tabFolder, tab, jobCopy, taskHandle);

      TelemetryLogger.INSTANCE.logIntelliShellScriptTabOpened();
      scriptTab.loadTask(taskHandle.getParent2());
      tab.setControl(scriptTab);

      // The new tab is selected in the app window's document tabs, whichever container was passed.
      appWindow.getDocumentTabs().selectTab(tab);

      if (shouldExecute && null != scriptTab) {
         // Page 1 is the second page; when shouldExecute is false, the view stays on the page it
         // opens with.
         scriptTab.selectPage(1);
      }

      // Registered in the same way as the openTab path, so a later call for the same task only
      // focuses this tab.
      removeOnDispose(scriptTab);
      openTabs.put(taskHandle.getId(), scriptTab);
   }
}
