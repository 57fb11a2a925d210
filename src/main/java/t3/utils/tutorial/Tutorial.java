/*
 * Defines each in-app tutorial as an enum constant whose title doubles as its tab text and lookup
 * key. openInAppTutorial checks the stored hide setting and a feature flag. It then calls
 * createInAppTutorialTab, which finds or adds a tab, fills it with a TutorialView from this
 * constant's private builder method, and activates it. getTutorialTabControl goes the other way,
 * from a tab's text to a newly built view. saveTutorialDontShowAgain writes the per-tutorial hide
 * setting that openInAppTutorial reads.
 */
package t3.utils.tutorial;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * Adding a constant needs a title unique among the constants and a case in both switch
 * expressions, which have no default and so stop compiling without it. It also needs a branch in
 * getTutorialTabControl and a case in saveTutorialDontShowAgain, whose default branch would
 * otherwise ignore it.
 */
public enum Tutorial {
    AGGREGATION("Aggregation tutorial"),
    DATA_MASKING("Data Masking tutorial"),
    MIGRATION_TO_SQL("Migration to SQL tutorial"),
    MIGRATION_FROM_SQL("Migration from SQL tutorial"),
    RESCHEMA("Reschema tutorial");

    /**
     * Holds the constructor's title; findTab and getTutorialTabControl compare tab text against
     * it, so two constants sharing a title would claim each other's tabs.
     */
    final String type;

    Tutorial(String title) {
        type = title;
    }

    /**
     * Maps a tab's text back to a tutorial by testing titles in declaration order, then builds a
     * new view parented on the tab's folder; unlike createInAppTutorialTab it does not call
     * render. Example: text "Reschema tutorial" fails the first four tests and yields RESCHEMA's
     * view.
     */
    public static TutorialView getTutorialTabControl(ContentTabItem tab) {
        String type = tab.getText();
        if (Tutorial.AGGREGATION.type.equals(type)) {
            return AGGREGATION.createAggregationTutorialTab(tab);
        }
        if (Tutorial.DATA_MASKING.type.equals(type)) {
            return DATA_MASKING.createDataMaskingTutorialTab(tab);
        }
        if (Tutorial.MIGRATION_TO_SQL.type.equals(type)) {
            return MIGRATION_TO_SQL.createMigrationToSqlTutorialTab(tab);
        }
        if (Tutorial.MIGRATION_FROM_SQL.type.equals(type)) {
            return MIGRATION_FROM_SQL.createMigrationFromSqlTutorialTab(tab);
        }
        if (Tutorial.RESCHEMA.type.equals(type)) {
            return RESCHEMA.createReschemaTutorialTab(tab);
        }
        // Text matching no title ends here, so TutorialTabProvider's callback is null for such a
        // tab.
        return null;
    }

    /**
     * Shows this tutorial unless the user hid it or the AUTOMATION_ACCESSIBILITY flag is enabled;
     * either condition alone returns before the tab folder is touched.
     */
    public void openInAppTutorial(TabFolder tabFolder) {

        // Each constant reads its own hide setting, the same one saveTutorialDontShowAgain writes
        // for that constant.
        boolean inAppTutorialsDontShow = switch (this) {
            case AGGREGATION -> AppSettings.getInstance().isAggregationTutorialHidden();
            case DATA_MASKING -> AppSettings.getInstance().isDataMaskingTutorialHidden();
            case MIGRATION_TO_SQL -> AppSettings.getInstance().isMigrationToSqlTutorialHidden();
            case MIGRATION_FROM_SQL -> AppSettings.getInstance().isMigrationFromSqlTutorialHidden();
            case RESCHEMA -> AppSettings.getInstance().isReschemaTutorialHidden();
        };
        boolean disabledByEnv = FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled();

        if (disabledByEnv || inAppTutorialsDontShow) {
            return;
        }
        createInAppTutorialTab(tabFolder);
    }

    /**
     * Create a new tutorial tab inside the editor if it does not exist. And
     * activate it
     *
     * @param tabFolder The Editor TabFolder
     */
    public void createInAppTutorialTab(TabFolder tabFolder) {
        // The lookup goes through findTab first, so a new tab is added to tabFolder only when no
        // tutorial tab with this title is found.
        ContentTabItem tab = getTabItem(tabFolder);
        // A found tab whose control is still live keeps its view as is; only a new tab, or one
        // whose control is null or disposed, gets a freshly built view.
        if (UiThread.isNullOrDisposed(tab.getControl())) {
            TutorialView tutorialUi = switch (this) {
                case AGGREGATION -> {
                    yield createAggregationTutorialTab(tab);
                }
                case DATA_MASKING -> {
                    yield createDataMaskingTutorialTab(tab);
                }
                case MIGRATION_TO_SQL -> {
                    yield createMigrationToSqlTutorialTab(tab);
                }
                case MIGRATION_FROM_SQL -> {
                    yield createMigrationFromSqlTutorialTab(tab);
                }
                case RESCHEMA -> {
                    yield createReschemaTutorialTab(tab);
                }
            };
            // Both the control and the text must be set, because findTab matches only a tab whose
            // control is a TutorialView and whose text equals this title; skipping either would
            // make the next call add a second tab.
            tab.setControl(tutorialUi);
            tab.setText(this.type);
            tutorialUi.render();
        }
        // Runs on both paths, so calling this for an already open tutorial just brings its tab
        // forward and makes the folder's controller the active editor; the work is deferred
        // through UiThread.asyncExec rather than done inline.
        UiThread.asyncExec(() -> {
            tab.activate();
            AppWindow.getInstance().setActiveEditor(tab.getFolder().getController());
        });
    }

    /**
     * findTab searches through AppWindow rather than tabFolder, so a matching tab is returned
     * regardless of which folder was passed in.
     */
    private ContentTabItem getTabItem(TabFolder tabFolder) {
        ContentTabItem tab = findTab();
        if (tab == null) {
            tab = tabFolder.getController().addTab(tabFolder, false);
            // Newly added tutorial tabs are given a close button.
            tab.setShowClose(true);
        }
        return tab;
    }

    /**
     * Disposes the tab that findTab currently finds for this tutorial; callers need that tab to
     * exist, since the lookup result is used directly.
     */
    public void dispose() {
        findTab().dispose();
    }

    /**
     * The predicate needs both tests: text alone could match an ordinary tab with the same
     * caption, and the TutorialView test alone would match any tutorial. getTabItem treats a null
     * result as no tab open.
     */
    public ContentTabItem findTab() {
        return AppWindow.getInstance().findTab((Function<ContentTabItem, Boolean>) item -> item.getControl() instanceof TutorialView && type.equals(item.getText()));
    }


    /**
     * @param showDontShowAgain true if in-app tutorial window should not display on the
     *                          specified features.
     */
    public void saveTutorialDontShowAgain(boolean showDontShowAgain) {
        // Statement switch with a default branch, so a constant lacking a case is silently skipped
        // here; passing true makes openInAppTutorial return early for this tutorial from then on.
        switch (this) {
            case AGGREGATION:
                AppSettings.getInstance().setAggregationTutorialHidden(showDontShowAgain);
                break;
            case DATA_MASKING:
                AppSettings.getInstance().setDataMaskingTutorialHidden(showDontShowAgain);
                break;
            case MIGRATION_TO_SQL:
                AppSettings.getInstance().setMigrationToSqlTutorialHidden(showDontShowAgain);
                break;
            case MIGRATION_FROM_SQL:
                AppSettings.getInstance().setMigrationFromSqlTutorialHidden(showDontShowAgain);
                break;
            case RESCHEMA:
                AppSettings.getInstance().setReschemaTutorialHidden(showDontShowAgain);
                break;
            default:
                break;
        }
    }

    /**
     * Each private builder passes its own constant as owner rather than this;
     * createInAppTutorialTab and getTutorialTabControl call each one only on that same constant,
     * so both agree. The tab's folder becomes the view's parent.
     */
    private TutorialView createAggregationTutorialTab(ContentTabItem tabItem) {
        // The note is set to an empty string rather than left null; step bodies mix plain text
        // with HTML anchors and Unicode escapes, so edits must keep the markup balanced.
        return TutorialView.create(tabItem.getFolder(), AGGREGATION, "Aggregation Editor")
                .subtitle("Combine data in a processing pipeline to extract insight:")
                .note("")
                .steps(
                        TutorialView.step("Select a source collection:", "Choose a collection in the Connection Tree and open Aggregate either from the toolbar or by right-clicking for Open Aggregation Editor. DataDesk will open a new Aggregation Editor with an empty pipeline. You can now <a href=\"https://datadesk.example/knowledge-base/articles/build-mongodb-aggregation-queries/?utm_source=aggregation&utm_medium=tutorial&utm_campaign=inapp\">build a MongoDB aggregation query</a>."),
                        TutorialView.step("Add a pipeline stage:", "Click on the + to add a stage to the pipeline. Select the stage operator on the drop down menu. The editor will change to a template of an appropriate stage configuration. Complete the configuration as needed. For example, for a $match operator, enter \"{ fieldname: value }\" to match a particular value. Read more about operator configuration in <a href=\"https://datadesk.example/knowledge-base/articles/mongodb-aggregation-operators-stages/?utm_source=aggregation-editor&utm_medium=link&utm_campaign=inapp&utm_content=operator-quick-reference\">Supported MongoDB Aggregation Operators and Stages</a>."),
                        TutorialView.step("Compare input and output to the stage:", "Using the two views below the stage editor, you can view the incoming records to the stage in \"Stage Input\" and the result of applying the stage to them in \"Stage Output\". If you change the stage configuration, you will be prompted to refresh these views."),
                        TutorialView.step("Continue adding stages:", "Once you are happy with a pipeline stage, repeat the process by clicking on the +. The stage will be added to the end of the pipeline. You can also clone existing stages and rearrange the stages order in the pipeline."),
                        TutorialView.step("Use the resulting aggregation:", "When you have aggregated your data as needed, you can generate Query Code, use Visual Explain to check the aggregation\u2019s performance, and save the aggregation to disk for later use. Aggregations, on their own, can write new collections and update data.  They can also be used as a source query for Exporting and, in turn, be scheduled as part of a task."))
                .origin("aggregate")
                .build();
    }

    /**
     * Sets the same fields as the other builders in a different order, which is harmless because
     * each TutorialViewBuilder setter only stores its value.
     */
    private TutorialView createDataMaskingTutorialTab(ContentTabItem tabItem) {
        return TutorialView.create(tabItem.getFolder(), DATA_MASKING, "Data Masking")
                .steps(
                        TutorialView.step("Select a source collection:", "Choose a collection in the Connection Tree and open Data Masking either from the toolbar or by right-click. DataDesk will automatically create its corresponding data masking unit in the Overview tab. If no connections are active when Data Masking is triggered, click on \"Select source connection\" in the Overview tab."),
                        TutorialView.step("Add more data masking units:", "Each data masking unit corresponds to a collection to be obfuscated. Click on the Overview tab to view any automatically-created units from Step 1. To add more units, click on \"Add unit\" or drag and drop collections from the Connection Tree. Each unit will open in a separate Data Masking Unit tab."),
                        TutorialView.step("Apply a data masking method to each field:", "Open a Data Masking unit, right-click on a field, and choose Edit Mask \u2013 or click on the button in the toolbar \u2013 to <a href=\"https://datadesk.example/knowledge-base/articles/mongodb-data-masking-tool/?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields\">apply a data masking technique to that field</a>. Repeat as needed until you have masked the entire collection."),
                        TutorialView.step("Choose a target collection or overwrite the source:", "By default, the masked copy will be saved as a new target collection named \"\u00absource_collection_name\u00bb_masked\". You can also select a different target collection or choose to overwrite the source collection."),
                        TutorialView.step("Preview masked documents:", "The JSON Preview tab dynamically updates as you make changes. Double-check that your documents look correct and make adjustments as needed."),
                        TutorialView.step("Run Data Masking \u2013 or save it as a task for future reuse:", "Click on \"Run all units\" to run all units or on \"Run enabled units\" to run the enabled units in the Overview tab. Alternatively, save the data masking job as a task that you can later run on-demand or schedule.")
                )
                .origin("dataMasking")
                .subtitle("Protect sensitive data by masking collections in just a few steps:")
                .note("")
                .build();
    }


    /**
     * Shares the origin "sqlMigration" with MIGRATION_FROM_SQL, so the origin value alone does not
     * distinguish the two migration tutorials.
     */
    private TutorialView createMigrationToSqlTutorialTab(ContentTabItem tab) {
        return TutorialView.create(tab.getFolder(), MIGRATION_TO_SQL, "Migrate from MongoDB to SQL")
                .subtitle("Export MongoDB collections to SQL tables or files in just a few steps:")
                .note("")
                .steps(
                        TutorialView.step("Choose your MongoDB migration source and SQL target destination:", "Select a MongoDB source connection and your SQL target server or folder."),
                        TutorialView.step("Add one or more export units:", "Click on \"Add export units\" and choose as many as you need. Each export unit corresponds to a MongoDB collection or view to be exported to SQL."),
                        TutorialView.step("Map MongoDB fields to SQL columns:", "Select an export unit and click on \u201cMappings\u201d \u2013 or double-click on any unit \u2013 to <a href=\"https://datadesk.example/knowledge-base/articles/mongodb-to-sql-migration/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp#mappings\">configure how documents should be mapped to SQL tables</a> before exporting."),
                        TutorialView.step("Preview SQL tables and statements:", "Click on the SQL Table Preview or SQL Statement Preview tabs to double-check that your migration looks correct and make mapping adjustments as needed."),
                        TutorialView.step("Run your migration \u2013 or save it as a task for future reuse:", "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule.")
                )
                .origin("sqlMigration")
                .build();
    }

    /**
     * The second step adds a line break and an italic warning through <br> and <i> markup inside
     * the step body.
     */
    private TutorialView createMigrationFromSqlTutorialTab(ContentTabItem tab) {
        return TutorialView.create(tab.getFolder(), MIGRATION_FROM_SQL, "Migrate from SQL to MongoDB")
                .subtitle("Import SQL tables to MongoDB collections in just a few steps:")
                .note("")
                .steps(
                        TutorialView.step("Choose your SQL migration source and MongoDB target destination:", "Connect to your source SQL server and your target MongoDB connection."),
                        TutorialView.step("Add one or more import units:", "Click on \"Add import units\" and select as many as you need. Each import unit corresponds to a SQL table or a custom SQL query to be imported to a MongoDB collection.<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
                        TutorialView.step("Map SQL columns to MongoDB fields:", "Choose an import unit and click on \"Mappings\" \u2013 or double-click on any unit \u2013 to <a href=\"https://datadesk.example/knowledge-base/articles/sql-to-mongodb-migration/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp#relationships-between-datasets\">configure how the source SQL columns should be mapped to MongoDB fields</a> before importing."),
                        TutorialView.step("Preview MongoDB documents:", "The JSON output preview panel updates as you make changes to mappings, so you can double-check your MongoDB document\u2019s schema is correct before migration."),
                        TutorialView.step("Run your migration \u2013 or save it as a task for future reuse:", "Run selected export units or the entire migration. Alternatively, save the migration as a task that you can later run on-demand or schedule.")
                )
                .origin("sqlMigration")
                .build();
    }

    /**
     * Apostrophes in this title and in the step bodies are written as the HTML entity &#39; rather
     * than as literal characters.
     */
    private TutorialView createReschemaTutorialTab(ContentTabItem tab) {
        return TutorialView.create(tab.getFolder(), RESCHEMA, "Update your collection&#39;s schema")
                .subtitle("Move existing collections or views to a new schema in just a few steps:")
                .note("")
                .steps(
                        TutorialView.step("Add a Reschema unit:", "Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. Add as many units as you need. The easiest way is to drag and drop collections from the Connection Tree."),
                        TutorialView.step("Select a scan method:", "Choose Quick to scan the first 200 documents, Full to scan the entire collection, or Custom for granular control."),
                        TutorialView.step("Configure the source collection:", "Need documents from other collections? <a href=\"https://datadesk.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp#merge-collections\">Merge them with your chosen source collection</a> until you have all the raw source data you need."),
                        TutorialView.step("Add a target collection:", "The target collection is where you&#39;ll apply the new schema to. Choose an existing collection or create a new one directly from the toolbar."),
                        TutorialView.step("Configure the new schema:", "This is where the transformation happens. Select the fields to be included in the new schema. Add or remove fields, move them up or down, embed fields, flatten objects and arrays, change field types, or extract fields to a new collection. <a href=\"https://datadesk.example/knowledge-base/articles/mongodb-schema/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp\">Repeat as needed.</a> Changes should appear in the Preview tab below as you go."),
                        TutorialView.step("Run Reschema:", "Once ready, click on Run in the toolbar. Your target collection should be created or updated with the new schema.")
                )
                .origin("reschema")
                .build();
    }
}
