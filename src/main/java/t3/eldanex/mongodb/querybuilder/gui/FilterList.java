package t3.eldanex.mongodb.querybuilder.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonParseException;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.document.FieldType;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * The filter list of the query builder: one row per condition on a field. A comparison takes a
 * value (JSON, or plain text for a string); "$type" takes a type chosen in a
 * {@link TypeInputEditor}; "$exists" takes no value ({@link NoValueInput}). The conditions are
 * joined into the query's filter whenever a row changes; a double-click on a value clears it.
 */
public class FilterList extends Composite implements ChangeReporter {

    static final String[] OPERATORS = {"equals", "$ne", "$gt", "$gte", "$lt", "$lte", "$exists", "$type"};

    private final Runnable onChange;
    private final List<Row> rows = new ArrayList<>();

    /** @param onChange run after each change of the rows (the filter is then read again) */
    public FilterList(Composite parent, Runnable onChange) {
        super(parent, SWT.NONE);
        this.onChange = onChange;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 2;
        setLayout(layout);
    }

    /** Adds an "equals" condition on the field with the given value text (may be empty). */
    public Row addField(String fieldName, String valueText) {
        Row row = new Row(this, fieldName, valueText);
        rows.add(row);
        getParent().layout(true, true);
        report();
        return row;
    }

    public List<Row> getRows() {
        return rows;
    }

    void removeRow(Row row) {
        rows.remove(row);
        row.dispose();
        getParent().layout(true, true);
        report();
    }

    /** A row's input changed: the filter is built again. */
    @Override
    public void report() {
        onChange.run();
    }

    /**
     * The filter the rows make, e.g. { "name": "Alan", "age": { "$gt": 30 } }, in mongo shell
     * form; null with no rows. Conditions on the same field are merged.
     */
    public String getFilterText() {
        if (rows.isEmpty()) {
            return null;
        }
        Document filter = new Document();
        for (Row row : rows) {
            Object condition = row.getCondition();
            Object earlier = filter.get(row.fieldName);
            if (earlier instanceof Document && condition instanceof Document) {
                ((Document) earlier).putAll((Document) condition);
            } else {
                filter.put(row.fieldName, condition);
            }
        }
        return filter.toJson(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).build());
    }

    /** The value of a JSON value text; text that isn't JSON is a string. */
    static Object parseValue(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        try {
            return Document.parse("{\"v\": " + trimmed + "}").get("v");
        } catch (JsonParseException | IllegalArgumentException e) {
            return trimmed;
        }
    }

    /** One condition: field name, operator and the operator's input. */
    public static final class Row extends Composite implements InputModel {

        final FilterList host;
        final String fieldName;
        final Combo operatorCombo;
        private final Composite inputArea;
        private Text valueText;
        private ActionCallback input;

        Row(FilterList host, String fieldName, String value) {
            super(host, SWT.NONE);
            this.host = host;
            this.fieldName = fieldName;
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            setLayout(layout);
            setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            Label name = new Label(this, SWT.NONE);
            name.setText(fieldName);
            operatorCombo = new Combo(this, SWT.READ_ONLY);
            operatorCombo.setItems(OPERATORS);
            operatorCombo.select(0);
            operatorCombo.addListener(SWT.Selection, e -> {
                createInput();
                host.report();
            });
            inputArea = new Composite(this, SWT.NONE);
            GridLayout inputLayout = new GridLayout(1, false);
            inputLayout.marginWidth = 0;
            inputLayout.marginHeight = 0;
            inputArea.setLayout(inputLayout);
            inputArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            Button delete = new Button(this, SWT.PUSH);
            delete.setText("x");
            delete.setToolTipText("Remove the condition");
            delete.addListener(SWT.Selection, e -> host.removeRow(this));
            createInput();
            valueText.setText(value == null ? "" : value);
        }

        /** The operator's input: a value text, a type, or none. */
        private void createInput() {
            for (Control child : inputArea.getChildren()) {
                child.dispose();
            }
            valueText = null;
            String operator = getOperator();
            if ("$type".equals(operator)) {
                input = TypeInputEditor.create(inputArea, FieldType.STRING, host);
            } else if ("$exists".equals(operator)) {
                input = new NoValueInput().createEditor(new TabContext("parent", inputArea, "callbacks", host));
            } else {
                input = null;
                valueText = new Text(inputArea, SWT.BORDER);
                valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                valueText.addListener(SWT.Modify, e -> host.report());
                valueText.addMouseListener(new ClearOnDoubleClickListener(this, valueText::setText));
            }
            layout(true, true);
        }

        public String getOperator() {
            return operatorCombo.getText();
        }

        public void setOperator(String operator) {
            operatorCombo.select(operatorCombo.indexOf(operator));
            createInput();
            host.report();
        }

        public Text getValueText() {
            return valueText;
        }

        public ActionCallback getInput() {
            return input;
        }

        /** The condition on the field: a value for "equals", else { operator: value }. */
        Object getCondition() {
            String operator = getOperator();
            if (input instanceof TypeInputEditor) {
                FieldType type = ((TypeInputEditor) input).getValueModel().getFieldType();
                return new Document(operator, type.getMongoTypeId());
            }
            if (input instanceof NoValueEditor) {
                return new Document(operator, true);
            }
            Object value = parseValue(valueText.getText());
            return "equals".equals(operator) ? value : new Document(operator, value);
        }
    }
}
