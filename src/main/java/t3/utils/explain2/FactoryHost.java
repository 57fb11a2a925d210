package t3.utils.explain2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ExplainPlan;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.explain.view.base.HeaderView;
import t3.utils.swt.GridDataBuilder;

/**
 * The host that the plan is rendered for. The host made for a plan panel holds two: the visual
 * diagram above the ASCII plan. Each of those holds its element factory, its view, and the
 * elements of the plan shown last: the header, and the result stage with its inputs laid out
 * beneath it.
 */
public class FactoryHost {
    private final FactoryHost diagram;
    private final FactoryHost ascii;
    private final FactoryBase factory;
    private final TextViewBase canvas;
    private ElementSink rootNode;
    private RendererBase hitTester;
    private ExplainPlan model;

    public FactoryHost(Composite parent) {
        SashForm sash = new SashForm(parent, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        this.diagram = new FactoryHost(sash, FactoryBase::createDefaultFactory);
        this.ascii = new FactoryHost(sash, FactoryBase::createBasicFactory);
        sash.setWeights(3, 2);
        this.factory = null;
        this.canvas = null;
    }

    private FactoryHost(Composite parent, java.util.function.Function<FactoryHost, FactoryBase> factoryMaker) {
        this.diagram = null;
        this.ascii = null;
        this.factory = factoryMaker.apply(this);
        this.canvas = factory.createView(parent);
    }

    /**
     * Shows the given plan; null clears the view.
     */
    public void render(ExplainPlan context) {
        if (diagram != null) {
            diagram.render(context);
            ascii.render(context);
            return;
        }
        this.model = context;
        this.rootNode = factory.newRootNode();
        this.hitTester = factory.newRenderer();
        if (context != null && context.getRoot() != null) {
            HeaderView header = factory.createHeader(null);
            header.setText("Query result");
            BasePipeline pipeline = factory.createPipeline(null);
            pipeline.layout(context.getRoot());
            pipeline.setOffsetY(header.getBottom() + Math.max(1, header.getHeight() / 4));
            rootNode.addChild(header);
            rootNode.addChild(pipeline);
        }
        factory.newLayouter().layout(rootNode);
        rootNode.accept(hitTester);
    }

    public FactoryBase getElementFactory() {
        return factory;
    }

    public TextViewBase getCanvas() {
        return canvas;
    }

    public ElementSink getRootNode() {
        return rootNode;
    }

    public RendererBase getHitTester() {
        return hitTester;
    }

    public ExplainPlan getModel() {
        return model;
    }
}
