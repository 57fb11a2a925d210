package t3.eldanex.gui.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import t3.utils.functions.FunctionStore;

/** Saving a stored function from its tab writes the checked, trimmed body under the tab's name. */
class JsFunctionSaveTest {

    /** Keeps what is written. */
    static class RecordingStore implements FunctionStore {
        /**
         * One entry per store call, as "db/id=source", so the test checks database, name and body
         * in one string.
         */
        final List<String> saved = new ArrayList<>();

        @Override
        public boolean storeFunction(Connection2 o, String dbName, String id, String source, BooleanSupplier replace) {
            saved.add(dbName + "/" + id + "=" + source);
            // Every store reports success, so the result of trySaveFunction depends only on the
            // tab's own check.
            return true;
        }

        @Override
        public void listFunctions(Connection2 o, String dbName, BiConsumer<List<String>, List<String>> ok, Consumer<Throwable> ex) {
            // Reports no existing functions or names, so the save meets no name to replace.
            ok.accept(Collections.emptyList(), Collections.emptyList());
        }

        /**
         * These never call ok or ex; the save path tested must not wait on them.
         */
        @Override
        public void loadFunction(Connection2 o, String dbName, String source, Consumer<String> ok, Consumer<Throwable> ex) {
        }

        @Override
        public void createFunction(Connection2 o, String dbName, String oldName, String newName, BooleanSupplier replace, Consumer<Boolean> ok, Consumer<Throwable> ex) {
        }

        @Override
        public void hasFunction(Connection2 o, String dbName, String id, Consumer<Boolean> ok, Consumer<Throwable> ex) {
        }

        @Override
        public void saveFunction(Connection2 o, String dbName, String id, String source, BooleanSupplier replace, Consumer<Boolean> ok, Consumer<Throwable> ex) {
        }

        @Override
        public void deleteFunctions(Connection2 o, String dbName, List ids, Runnable ok, Consumer<Throwable> ex) {
        }

        @Override
        public void findFunctions(Connection2 o, String dbName, List id, Consumer<Map<String, String>> handler, Consumer<Throwable> ex) {
        }

        @Override
        public String getCollectionName() {
            // The collection the stored functions live in, returned as is.
            return "system.js";
        }
    }

    @Test
    void savesTheTrimmedBodyOfAValidFunction() {
        // The shell is left open: closing tab contents needs the main window, which is not built here.
        Shell shell = new Shell(Display.getDefault());
        RecordingStore store = new RecordingStore();
        FunctionsView view = new FunctionsView(shell, null, "shop", store);
        JsFunctionTab tab = JsFunctionTab.create(view, view.tabFolder, "addOne", "\n  function (x) { return x + 1; }  \n");

        assertTrue(view.trySaveFunction(tab));
        // Exactly one store call, under the tab's name in database shop.
        assertEquals(List.of("shop/addOne=function (x) { return x + 1; }"), store.saved);
    }
}
