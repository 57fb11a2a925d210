package t3.utils.mapping;

import t3.utils.dataset.Model;
import t3.veltavio.options.ExportOptions;

/**
 * What a mapping editor edits: the mapping model and the import options that go with it.
 */
public class ModelContext {

    private final Model model;
    private final ExportOptions exportOptions;

    /**
     * Keeps both references as given; nothing is checked or copied.
     */
    public ModelContext(Model model, ExportOptions exportOptions) {
        this.model = model;
        this.exportOptions = exportOptions;
    }

    public Model getModel() {
        return model;
    }

    public ExportOptions getExportOptions() {
        return exportOptions;
    }
}
