package t3.utils.gui.chart;

import java.util.stream.Stream;

import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.Background;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**Regions arranged in a Column, stacked on top of one another */
public class StackedRegionBox
{

    private VBox box = new VBox();

    private DoubleProperty totalHeight = new SimpleDoubleProperty();

    public StackedRegionBox() {
        // whenever the children change, track the height of every child
        box.getChildren().addListener((Observable observable) -> {
            stream().forEach(r -> {
                r.heightProperty().addListener(new HeightListener(this));
            });
            updateHeight();
        });
    }


    final void updateHeight(){
        // Fractional heights are summed then truncated, e.g. 10.6 + 10.6 gives 21, not 21.2. A child
        // not laid out to its preferred height yet (as one just added) counts at that height.
        int height = (int) stream().mapToDouble(s -> Math.max(s.getLayoutBounds().getHeight(), s.prefHeight(-1))).sum();
        // Min, max and pref are all pinned to the sum so the VBox takes exactly the children's
        // height.
        box.setMinHeight(height );
        box.setMaxHeight(height);
        box.setPrefHeight(height);
        totalHeight.setValue(height);
    }

    public Region getRegion(){
        return box;
    }

    public void setBackground(Background value){
        this.box.setBackground(value);
    }

    public void setMaxWidth(int value){
        this.box.setMaxWidth(value);
    }

    public void setPrefWidth(int value){
        this.box.setPrefWidth(value);
    }

    public void setMinWidth(double minWidth)
    {
        this.box.setMinWidth(minWidth);
    }

    public void setFillWidth(boolean b)
    {
        this.box.setFillWidth(b);
    }

    public void setAlignment(Pos value){
        this.box.setAlignment(value);
    }

    /**
     * Every child is cast to Region; addNode wraps plain nodes for this reason, and a non-Region
     * child would throw here.
     */
    public Stream<Region> stream(){
        return this.box.getChildren().stream().map(n -> (Region) n);
    }

    public void addRegion(Region value){
        this.box.getChildren().add(value);
    }

    public void addNode(Node value){
        VBox vh;
        vh = new VBox();
        vh.getChildren().add(value);
        addRegion(vh);
    }

    public void clear(){
        this.box.getChildren().clear();
    }

    public ReadOnlyDoubleProperty totalHeightProperty()
    {
        // Callers get a read-only view; only updateHeight changes the value.
        return DoubleProperty.readOnlyDoubleProperty(totalHeight);
    }
}
