/*
 * Gives a kind of resource an icon and a readable description.
 */
package app.resource;

import t3.utils.gui.icons.IconKey;

public interface TypeDescriptor {
    IconKey getIcon();
    String getDescription();
}
