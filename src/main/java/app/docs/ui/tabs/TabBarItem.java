package app.docs.ui.tabs;

import java.util.Optional;

import javafx.scene.image.Image;

import app.scheme.analysis.CommentedNode;

/**
 * One tab of the detail panel's tab bar: a node on the path from the analysis root to the node
 * shown, with its label, icon and tooltip.
 */
class TabBarItem {
    final CommentedNode node;
    private final String label;
    private final Image icon;
    private final String tooltip;

    TabBarItem(CommentedNode node, String label, Image icon, String tooltip) {
        this.node = node;
        this.label = label;
        this.icon = icon;
        this.tooltip = tooltip;
    }

    Optional<String> getLabel() {
        return Optional.ofNullable(label);
    }

    Optional<Image> getIcon() {
        return Optional.ofNullable(icon);
    }

    Optional<String> getTooltip() {
        return Optional.ofNullable(tooltip);
    }
}
