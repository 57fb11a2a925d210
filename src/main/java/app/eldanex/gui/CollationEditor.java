package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.index.options.CollationValidator;
import t3.utils.codec.DocumentConverter;
import t3.utils.jsoneditor.JsonDocumentParser;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Edits a collation as a JSON document ({ locale: "en", strength: 2 } ...), checked as it is
 * typed; the message under it tells what is wrong. Listeners hear each valid change (an empty
 * text is no collation).
 */
public class CollationEditor extends Composite {

    private static final JsonWriterSettings FORMAT = JsonWriterSettings.builder().outputMode(JsonMode.SHELL)
            .indent(true).build();

    private final List<Consumer<Optional<Document>>> listeners = new ArrayList<>();
    private final Text text;
    private final Label message;
    private boolean loading;

    private CollationEditor(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutFactory.create().margins(0, 0).build());
        text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        GridData data = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build();
        data.heightHint = 80;
        text.setLayoutData(data);
        text.setMessage("{ locale: \"en\", strength: 2 }");
        message = new Label(this, SWT.WRAP);
        message.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        text.addModifyListener(e -> onModified());
    }

    /**
     * @param collation the collation shown at first; null for none
     */
    public static CollationEditor create(Composite parent, int style, Document collation) {
        CollationEditor editor = new CollationEditor(parent, style);
        editor.setDocument(collation);
        return editor;
    }

    public void addChangeListener(Consumer<Optional<Document>> listener) {
        listeners.add(listener);
    }

    /** Shows the collation; null empties the editor. Listeners are not told. */
    public void setDocument(Document collation) {
        loading = true;
        try {
            text.setText(collation == null ? "" : collation.toJson(FORMAT));
            message.setText("");
        } finally {
            loading = false;
        }
    }

    /**
     * @return the collation typed, empty when the text is empty or not a valid collation
     */
    public Optional<Document> getDocument() {
        return parse(false);
    }

    public void setEditable(boolean editable) {
        text.setEditable(editable);
    }

    public void makeReadOnly() {
        setEditable(false);
    }

    private void onModified() {
        if (loading) {
            return;
        }
        Optional<Document> collation = parse(true);
        if (collation.isPresent() || StringUtils.isBlank(text.getText())) {
            listeners.forEach(listener -> listener.accept(collation));
        }
        layout(true, true);
    }

    private Optional<Document> parse(boolean showProblem) {
        String json = text.getText();
        String problem = "";
        Optional<Document> result = Optional.empty();
        if (!StringUtils.isBlank(json)) {
            try {
                Document collation = JsonDocumentParser.parse(json);
                Optional<String> error = CollationValidator.validate(DocumentConverter.toStrictObject(collation));
                if (error.isPresent()) {
                    problem = error.get();
                } else {
                    result = Optional.of(collation);
                }
            } catch (InvalidJsonException e) {
                problem = e.getMessage();
            }
        }
        if (showProblem && !message.isDisposed()) {
            message.setText(problem);
        }
        return result;
    }
}
