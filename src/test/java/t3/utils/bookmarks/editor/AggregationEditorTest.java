package t3.utils.bookmarks.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.Instant;
import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.utils.editor.code.CodeEditor;

/** Saving an edited aggregation bookmark checks the pipeline text before the bookmark is built. */
class AggregationEditorTest {

    @Test
    void savesAValidPipelineAndRefusesABrokenOne() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            AggregationBookmark original = new AggregationBookmark("[{\"$match\": {\"a\": 1}}]", Instant.now());
            AggregationEditor editor = new AggregationEditor(shell, original);

            // Unchanged pipeline text comes back verbatim in the new bookmark.
            Bookmark saved = editor.createBookmark();
            assertEquals("[{\"$match\": {\"a\": 1}}]", saved.getText());

            // The pipeline editor is a direct child of the shell, so a flat search of its children
            // finds it.
            CodeEditor text = (CodeEditor) Arrays.stream(shell.getChildren())
                    .filter(CodeEditor.class::isInstance).findFirst().orElseThrow();
            // This is well-formed JSON, yet it is still refused because the second stage holds two
            // fields.
            text.setText("[{\"$match\": {}}, {\"a\": 1, \"b\": 2}]");
            assertThrows(IllegalArgumentException.class, editor::createBookmark);
            // Unterminated text is refused as well, as an IllegalArgumentException rather than a
            // parse error type.
            text.setText("[{\"$match\": ");
            assertThrows(IllegalArgumentException.class, editor::createBookmark);
        } finally {
            shell.dispose();
        }
    }
}
