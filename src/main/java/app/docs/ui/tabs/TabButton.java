/*
 * A JavaFX button shaped like a chevron tab: flat top and bottom, a point on the right and, unless
 * it carries the "first" style class, a notch on the left. The shape is rebuilt whenever the style
 * classes change. Its right edge is bound to the button width.
 */
package app.docs.ui.tabs;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

import t3.utils.swt.UiThread;

class TabButton extends Button {
   private static final String FIRST_STYLE_CLASS = "first";
   private final ObjectProperty firstProperty;
   private final double slantWidth;
   private final double tabHeight;

   /**
    * Turns off mnemonic parsing so underscores in tab labels are shown literally.
    */
   public TabButton(String text) {
      this(text, null);
      this.setMnemonicParsing(false);
   }

   public TabButton(String text, Node graphic) {
      super(text, graphic);
      this.firstProperty = new SimpleObjectProperty(this, "first");
      this.slantWidth = UiThread.scaleX(5);
      this.tabHeight = UiThread.scaleY(20);
      this.firstProperty.set(false);
      // Needed because TabBar adds "first" after construction; without this listener the first tab
      // would keep the notched outline.
      this.getStyleClass().addListener((javafx.beans.InvalidationListener) (observable) -> {
         this.updateShape();
      });
      this.updateShape();
   }

   private void updateShape() {
      this.setShape(this.buildShapePath());
   }

   public double getSlantWidth() {
      return this.slantWidth;
   }

   /**
    * Traces the outline from the top-left corner; for width 100, slant 5 and height 20, a normal
    * tab runs (0,0), (95,0), (100,10), (95,20), (0,20), (5,10) and closes.
    */
   private Path buildShapePath() {
      Path path = new Path();
      MoveTo moveTo0 = new MoveTo(0.0, 0.0);
      path.getElements().add(moveTo0);
      HLineTo line1 = new HLineTo();
      // Bound rather than set, so the point follows later width changes without rebuilding the
      // path; the height stays the fixed scaled value.
      line1.xProperty().bind(this.widthProperty().subtract(this.slantWidth));
      path.getElements().add(line1);
      LineTo line2 = new LineTo();
      line2.xProperty().bind(line1.xProperty().add(this.slantWidth));
      line2.setY(this.tabHeight / 2.0);
      path.getElements().add(line2);
      LineTo line3 = new LineTo();
      line3.xProperty().bind(line1.xProperty());
      line3.setY(this.tabHeight);
      path.getElements().add(line3);
      HLineTo line4 = new HLineTo(0.0);
      path.getElements().add(line4);
      ArcTo arcTo;
      // Other tabs get an inward notch at mid-height; a first tab instead gets an arc back to the
      // origin, which rounds its left edge.
      if (!this.getStyleClass().contains("first")) {
         LineTo line5 = new LineTo(this.slantWidth, this.tabHeight / 2.0);
         path.getElements().add(line5);
      } else {
         arcTo = new ArcTo();
         arcTo.setSweepFlag(true);
         arcTo.setX(0.0);
         arcTo.setY(0.0);
         arcTo.setRadiusX(UiThread.scaleX(15));
         arcTo.setRadiusY(UiThread.scaleY(15));
         path.getElements().add(arcTo);
      }

      ClosePath closePath = new ClosePath();
      path.getElements().add(closePath);
      path.setFill(Color.BLACK);
      return path;
   }
}
