/*
 * Draws a bevelled push button with a text label. The constructor sizes it from the selected font
 * and the label, and paint draws an optional rounded highlight, a themed fill, dark top and left
 * edges, light bottom and right edges, and then the label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonItem extends Item {

    public int itemY;
    public int itemX;
    public int labelWidth;

    public ButtonItem(String label, String name) {
        this.label = label;
        this.name = name;
        // The inherited width field holds the button's height here: font height plus 9 pixels,
        // e.g. 21 for a 12-pixel font.
        width = 4 + selectedFont.getHeight() + 2 + 2 + 1;

        labelWidth = selectedFont.stringWidth(name);
        // The inherited padding field holds the button's horizontal extent: label width plus 10,
        // e.g. 50 for a 40-pixel label. getButtonWidth returns it.
        padding = labelWidth + 4 + 6;
    }

    public final void paint(int x, int y, int availableWidth, Graphics g, Theme theme) {
        // This local 2-pixel inset shadows the field, which the body reaches as this.padding.
        int padding = 2;
        itemY =  y + padding;
        itemX = x + padding;

        if (selected) {
            g.setColor(highlightColor);
            g.fillRoundRect(itemX + 1, itemY + 1, this.padding, width, 5, 5);
        }

        g.setColor(theme.getInt("BUTTON_FILL"));
        g.fillRect(itemX + padding, itemY + padding, this.padding - 2, width - 2);

        g.setColor(0x000000);
        
        g.drawLine(itemX + padding, itemY + padding, itemX + padding, itemY + padding + width - 3);
        g.drawLine(itemX + padding, itemY + padding, itemX + padding + this.padding - 3, itemY + padding);

        g.setColor(0xAAAAAA);
        g.drawLine(itemX + padding, itemY + padding + width - 3, itemX + padding + this.padding - 3, itemY + padding + width - 3);
        g.drawLine(itemX + padding + this.padding - 3, itemY + padding, itemX + padding + this.padding - 3, itemY + padding + width - 3);

        g.setColor(theme.getInt("YBITEM_LABEL"));
        g.setFont(selectedFont);
        
        g.drawString(name, (itemX + padding) + padding + 1, (itemY + padding) + 2, Graphics.LEFT | Graphics.TOP);

    }

    public final int getButtonWidth() {
        return padding;
    }

    public final int getWidth() {
        return super.getWidth();
    }
}
