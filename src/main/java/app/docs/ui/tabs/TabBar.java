/*
 * Shows a model's items as a row of JavaFX tab buttons inside an SWT composite, hosting an HBox
 * scene in an FxCanvas. The constructor registers a TabBarListener, so each item or selection
 * change from the model calls rebuildTabs, which throws away and recreates every button. Clicking
 * or focusing a button writes the selection back to the model. Each button's height drives the
 * canvas height, so the SWT layout follows the JavaFX content.
 */
package app.docs.ui.tabs;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;

import org.apache.commons.math3.exception.NullArgumentException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.chart.ChartBuilder;
import t3.utils.gui.chart.TooltipHelper;
import t3.utils.gui.chart.fx.embed.canvas.FxCanvas;

public class TabBar extends Composite {
   private TabBarModel model;
   /**
    * Even cap on the number of items shown, at least 2; when the model has more, the row shows
    * maxTabs items plus one placeholder.
    */
   private int maxTabs;
   private HBox tabRow;
   private FxCanvas fxHost;

   public TabBar(Composite parent, int style, TabBarModel model) {
      super(parent, style);
      this.tabRow = new HBox();
      this.setLayout(LayoutFactory.fillDefaults().create());
      // Checked after super() and the HBox setup, so a null model still creates the composite
      // before NullArgumentException is thrown.
      if (model == null) {
         throw new NullArgumentException();
      } else {
         this.model = model;
         // Rounds down to an even number so both ends of the row keep the same count: 7 gives 6,
         // while 1, 0 or a negative value give 2.
         this.maxTabs = Math.max(2, model.getMaxItems() / 2 * 2);
         model.addListener(new TabBarListener(this));
         Color backgroundColor = this.getShell().getBackground();
         // Copies the shell's SWT background, converting 0-255 channels to JavaFX 0.0-1.0
         // components, so the row matches the surrounding window.
         this.tabRow.setBackground(new Background(new BackgroundFill[]{new BackgroundFill(new javafx.scene.paint.Color(backgroundColor.getRed() / 255.0, backgroundColor.getGreen() / 255.0, backgroundColor.getBlue() / 255.0, 1.0), CornerRadii.EMPTY, Insets.EMPTY)}));
         this.fxHost = new FxCanvas(this, style);
         Scene fxScene = new Scene(this.tabRow);
         this.fxHost.setScene(fxScene);
         // Grabs horizontal space only; the height comes from the button height listener in
         // rebuildTabs.
         this.fxHost.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
         this.layout();
      }
   }

   final void rebuildTabs() {
      Runnable focusTab = null;
      // Works on a copy so that trimming never touches the model's own list.
      List<TabBarItem> tabs = Lists.newArrayList(this.model.getItems());
      List<TabButton> uiTabs = new ArrayList();
      int halfTabs = this.maxTabs / 2;

      // Drops entries from the middle until at most maxTabs remain and marks the gap with a placeholder.
      boolean hasMore;
      // With maxTabs 6 and 10 items, index 3 is removed four times, leaving items 0, 1, 2, 7, 8,
      // 9; the null inserted at index 3 then makes 7 entries.
      for(hasMore = false; tabs.size() > this.maxTabs; hasMore = true) {
         tabs.remove(halfTabs);
      }

      if (hasMore) {
         tabs.add(halfTabs, null);
      }

      for(int i = 0; i < tabs.size(); ++i) {
         TabBarItem tab = tabs.get(i);
         String styleColor = "#ffffff";
          TabButton tabButton;
         // A null entry is the gap placeholder: it is disabled and gets no select handlers and no
         // -fx-base style.
         if (tab == null) {
            tabButton = new TabButton("...");
            tabButton.setDisable(true);
         } else {
            // The first position gets no text and the "first" style class, which makes TabButton
            // redraw its left edge as an arc.
            if (i == 0) {
               tabButton = new TabButton("");
               tabButton.getStyleClass().add("first");
            } else {
               tabButton = new TabButton(tab.getLabel().orElse(""));
               styleColor = "CCCCCC";
            }

            // Identity comparison against the model's selected item; the selected button gets the
            // first palette colour with "CC" appended and is remembered so it can be focused.
            if (this.model.getSelected().isPresent() && tab == this.model.getSelected().get()) {
               styleColor = ChartBuilder.PALETTE.get(0) + "CC";
               focusTab = () -> tabButton.requestFocus();
            }

            tab.getIcon().ifPresent((image) -> {
               ImageView imageView = new ImageView(image);
               imageView.setFitWidth(UiThread.scaleX(16));
               imageView.setFitHeight(UiThread.scaleY(16));
               tabButton.setGraphic(imageView);
            });
            tab.getTooltip().ifPresent((tooltip) -> {
               tabButton.addEventHandler(MouseEvent.MOUSE_ENTERED, (event) -> {
                  Bounds bounds = tabButton.getLayoutBounds();
                  // Anchors the tooltip at the button's horizontal centre, 5 pixels below its
                  // bottom edge, converted to screen coordinates.
                  Point2D box = tabButton.localToScreen(new Point2D(bounds.getMinX() + bounds.getWidth() / 2.0, bounds.getMaxY() + 5.0));
                  TooltipHelper.getInstance().show(tabButton, tooltip, box.getX(), box.getY());
               });
            });
            tabButton.setStyle("-fx-base: " + styleColor + ";");
            // Both a click and gaining focus select the tab, so keyboard focus traversal also
            // changes the selection.
            tabButton.setOnAction((event) -> {
               this.model.select(tab);
            });

            tabButton.focusedProperty().addListener(observable -> {
               if (tabButton.isFocused()) {
                  this.model.select(tab);
               }
               return;
            });

         }

         uiTabs.add(tabButton);
         // Added to every button, the placeholder included; when a button's height differs from
         // the composite's height, the canvas is resized and the parent tree is laid out again so
         // the SWT side tracks the JavaFX height.
         tabButton.heightProperty().addListener(observable -> {
            int height = (int)tabButton.getHeight();
            if (this.getSize().y != height) {
               fxHost.setSize(-1, height);
               this.getParent().layout(true, true);
            }

            return;
         });
      }

      // Replaces all previous buttons in one step.
      this.tabRow.getChildren().setAll(uiTabs);
      // Focus is requested only after setAll, once the selected button is part of the row's scene.
      if (focusTab != null) {
         focusTab.run();
      }

   }
}
