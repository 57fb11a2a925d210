package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.options.OptionSelector;
import t3.eldanex.gui.datamasking.datamaskinggui.dialogs.MaskingDialogHost;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.GridDataBuilder;

/**
 * The field masking editor of one unit: edits the unit's own rule list, and shows the rules as
 * they will run (JSON, with the unit's output options) below. {@link #revert()} puts back the
 * rules and options the unit had when the panel was made.
 */
public class MaskingEditorPanel extends MaskingDialogHost implements EditorPanel {

    private final DataMaskUnit unit;
    private final List<MaskingRule> original;
    private final Map originalOptions;
    private CodeEditor maskingConfig;
    /** Chooses which of the unit's output settings the option combo edits. */
    final OptionSelector optionSelector = new OptionSelector(this::optionsChanged);

    public MaskingEditorPanel(Composite parent, DataMaskUnit unit) {
        super(parent, unit.getRules());
        this.unit = unit;
        this.original = unit.getRules().stream().map(MaskingRule::copy).collect(Collectors.toList());
        this.originalOptions = new LinkedHashMap(unit.getOptions());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
    }

    /** Creates the controls. */
    public void build() {
        createControls();
        new OutputSettingsGroup(this, unit).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
                .grab(true, false).span(4, 1).build());
        Label label = new Label(this, SWT.NONE);
        label.setText("Rules as they run:");
        label.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        maskingConfig = new CodeEditor(this, 0, CodeFormat.JAVA_JSON, CodeEditor.READ_ONLY);
        maskingConfig.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true)
                .span(4, 1).hint(SWT.DEFAULT, 100).build());
        rulesChanged();
    }

    @Override
    protected ExampleRunner createExampleRunner(Text exampleText, Text resultText) {
        return new ExampleRunner(exampleText, resultText, unit);
    }

    private void optionsChanged() {
        rulesChanged();
        refreshExample();
    }

    @Override
    protected void rulesChanged() {
        if (maskingConfig == null) {
            return;
        }
        List<Document> shown = new ArrayList<>();
        for (MaskingRule rule : unit.getRules()) {
            Document d = new Document("field", rule.getFieldPath());
            d.put("method", rule.getType() == null ? null : rule.getType().getDescription());
            if (rule.getType() != null) {
                java.util.Map settings = new java.util.LinkedHashMap();
                rule.getSubstitutionInfos().getInfo(rule.getType()).toMap(settings);
                d.put("settings", new Document(settings));
            }
            shown.add(d);
        }
        maskingConfig.setText(new Document("rules", shown).append("options", new Document(unit.getOptions())).toJson(JsonWriterSettings.builder().indent(true).build()));
    }

    /** The editor showing the rules as JSON. */
    public CodeEditor getMaskingConfig() {
        return maskingConfig;
    }

    /** Puts back the rules and options the unit had when the panel was made. */
    public void revert() {
        unit.getRules().clear();
        unit.getRules().addAll(original);
        unit.getOptions().clear();
        unit.getOptions().putAll(originalOptions);
    }
}
