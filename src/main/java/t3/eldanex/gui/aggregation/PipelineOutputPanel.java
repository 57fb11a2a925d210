/*
 * Shows the output of the entire pipeline as a ResultsPanel variant. It reuses the base controls
 * but makes the title bold, supplies its own placeholder text, takes its background from a
 * BackgroundSource once one is set, and replaces the base layout with one that paints a border
 * edge.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.swt.LayoutFactory;

/**
 * Results panel that shows the output of the whole pipeline.
 */
class PipelineOutputPanel extends ResultsPanel {
    final BackgroundSource backgroundSource;

    PipelineOutputPanel(final BackgroundSource backgroundSource, Composite parent, AggregationEditorPanel aggregationEditorPanel, PipelineStage stageEntry, int style, Runnable onFocus, Runnable onResults, t3.utils.ar.tabs.ContentTabItem contentTabItem) {
        super(parent, aggregationEditorPanel, stageEntry, style, onFocus, onResults, contentTabItem);
        this.backgroundSource = backgroundSource;
    }

    @Override
    protected void createControls() {
        super.createControls();

        // title should be bold
        FontData[] fontData = titleLabel.getFont().getFontData();
        // A font with no FontData entries is left unchanged; otherwise only the first entry's name
        // and height are used to build the bold font.
        if(fontData.length > 0) {
            Font boldFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
            titleLabel.setFont(boldFont);
            // The bold Font is created here and released when the title label is disposed, so it
            // lives exactly as long as the label.
            titleLabel.addDisposeListener(e -> boldFont.dispose());
        }
    }

    @Override
    protected String getPlaceholderText() {
        return "Your pipeline hasn't been run yet.\nTo see the output of the whole pipeline, press the run button immediately above.";
    }

    @Override
    protected Color getDefaultBackground() {
        // The source is set after the super constructor, which already asks for the background.
        return backgroundSource != null ? backgroundSource.getBackground() : super.getDefaultBackground();
    }

    @Override
    protected void initLayout() {
        setLayout(LayoutFactory.swtDefaults().margins(0, 0, 1, 0).build());

        // The border is drawn again on each paint event, and only the first of the four side flags
        // is true, so a single edge is painted.
        addPaintListener(e -> {
            t3.utils.swt.UiThread.paintBorder(e.gc, this, true, false, false, false);
        });
    }
}
