package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of the file browser: a root, folder or file with its full path.
 */
public final class FileItem {
    public String label;
    public String path;
    public boolean isFolder;
    public boolean isHighlighted;
    public int itemHeight;

    public FileItem(String label, String path, boolean isFolder) {
        this.label = label;
        this.path = path;
        this.isFolder = isFolder;
        // Row height is the font height plus 4, leaving 2 pixels above the text drawn at y + 2.
        this.itemHeight = Theme.monospaceFont.getHeight() + 4;
    }

    /**
     * Draws the folder or file icon and the name; the highlighted row gets the highlight bar.
     */
    public final void paintItem(int x, int y, int w, Graphics g, Theme theme, int index) {
        if (this.isHighlighted) {
            // The bar is 8 pixels narrower than w.
            ImageUtil.drawBorder(x, y, w - 8, this.itemHeight, theme.getInt("HIGHLIGHT_GRAD1"), theme.getInt("HIGHLIGHT_GRAD2"), 5, g);
            g.setColor(theme.getInt("LIST_ITEM_TEXT_HIGHLIGHTED"));
        } else {
            g.setColor(theme.getInt("LIST_ITEM_TEXT_NORMAL"));
        }

        int textX = x + 2;
        Image icon = ImageCache.getInstance().loadImage(this.isFolder ? "fileFolder" : "fileImage");
        if (icon != null) {
            // The icon is centered vertically in the row. Without an icon the text starts at x +
            // 2.
            g.drawImage(icon, textX, y + (this.itemHeight - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            textX += icon.getWidth() + 2;
        }

        g.drawString(this.label, textX, y + 2, Graphics.TOP | Graphics.LEFT);
    }
}
