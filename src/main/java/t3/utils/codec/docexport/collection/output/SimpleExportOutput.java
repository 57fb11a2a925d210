package t3.utils.codec.docexport.collection.output;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * An export into a file, written as UTF-8 and replacing what the file held; missing parent
 * folders are created.
 */
public class SimpleExportOutput implements ExportOutput {

    private final String path;
    private Writer writer;

    public SimpleExportOutput(String path) {
        this.path = path;
    }

    @Override
    public void open() throws IOException {
        Path file = Paths.get(path);
        // A bare file name has no parent, so no folder is created.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        // The default open options create the file or truncate an existing one.
        writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8);
    }

    @Override
    public Appendable append(CharSequence text) throws IOException {
        return writer.append(text);
    }

    @Override
    public Appendable append(CharSequence text, int start, int end) throws IOException {
        return writer.append(text, start, end);
    }

    @Override
    public Appendable append(char c) throws IOException {
        return writer.append(c);
    }

    @Override
    public void close() throws IOException {
        // Closing before open, or a second time, does nothing.
        if (writer != null) {
            writer.close();
            // Cleared so that a second close is a no-op.
            writer = null;
        }
    }
}
