package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu entry that can hold a submenu and points back to the list containing it.
 */
public final class MenuItem extends Item {

    public Image submenuIcon;
    /* submenu of this item */
    public NodeList submenu;
    /* parent node list, if any */
    public NodeList parentItem = null;

    public Image icon;

    public boolean submenuOpen = false;
    /* when false the item is drawn in the disabled style */
    public boolean available = true;

    public MenuItem(int row, String name, Image icon, String hint) {
        this.icon = icon;
        this.name = name;
        this.row = row;
        this.hint = hint;
    }

    public MenuItem(String label, String name) {
        this.label = label;
        this.name = name;
        // The width is one line height plus 3.
        this.width = this.lineHeight + 3;
    }

    public final void paint(int x, int y, int width, Graphics g, Theme theme) {
        if (this.available) {
            g.setFont(Theme.monospaceFont);

            if (this.selected) {
                g.setColor(theme.getInt("MENU_TEXT_HIGHLIGHTED"));
            } else {
                g.setColor(theme.getInt("MENU_TEXT_NORMAL"));
            }

        } else {
            g.setFont(Theme.smallItalicFont);
            g.setColor(theme.getInt("MENU_TEXT_DISABLED"));
        }

        g.drawString(this.name, x + 4, y,
            Graphics.TOP | Graphics.LEFT
        );

        /* draw a submenu arrow */
        if (this.hasSubmenu()) {
            if (this.selected) {
                g.setColor(theme.getInt("MENU_ARROW_HIGHLIGHTED"));
            } else {
                g.setColor(theme.getInt("MENU_ARROW_NORMAL"));
            }

            int arrowX = x + width - 9;
            int fontHeight = g.getFont().getHeight();
            g.fillTriangle(arrowX, y + 2, arrowX + 6, y + (fontHeight - 2) / 2, arrowX, y + (fontHeight - 2) - 1);
        }
    }

    /* draw custom icon for the menu item */
    public final void paintIcon(int x, int y, Graphics g) {
        g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /* add the submenu item to this item */
    public final void addSubmenuItem(MenuItem item) {
        if (this.submenu == null) {
            this.submenu = new NodeList(0, 0);
            this.submenu.owner = this;
        }

        this.submenu.add(item);
    }

    /**
     * True only when a submenu exists and has at least one item.
     */
    public final boolean hasSubmenu() {
        boolean result;
        if (!(result = this.submenu != null) || this.submenu.size() != 0) {
            return result;
        }

        return false;
    }

    /* clears the flag on the owner of the parent list, optionally up the whole chain */
    public final void setParentSelected(boolean recursive) {
        if (this.parentItem != null
            && this.parentItem.owner != null
        ) {
            this.parentItem.owner.submenuOpen = false;
            if (recursive) {
                this.parentItem.owner.setParentSelected(recursive);
            }
        }
    }

    /* dispose the submenu and forget the parent list */
    public final void clearSubmenu() {
        if (this.submenu != null) {
            this.submenu.dispose();
        }

        this.submenu = null;
        this.parentItem = null;
    }

}
