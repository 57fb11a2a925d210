package t3.schema.report;

import com.google.common.base.Function;

import java.util.function.Supplier;

/**
 * Represents a chart to be generated for the report.
 */
public class ChartTask
{
    /**
     * Each task supplies a scene, turns the rendered image into a writer, and that writer places
     * the image in the document.
     */
    public Supplier sceneSupplier;
    public Function imageWriterFactory;
    /**
     * Stays null when rendering yields no image; callers check before running it.
     */
    public Runnable imageWriter;

    /**
     * Creates a new instance
     */
    protected ChartTask() {
        super();
    }
}
