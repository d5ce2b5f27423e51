package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ComboBox extends Item {

    /**
     * The displayed value of the item.
     */
    public Vector keys;

    /**
     * The values of the items held in the box.
     */
    public Vector values;

    /**
     * The currently selected item.
     */
    public int selectedIndex = 0;

    /**
     * The width of the small box.
     */
    public int boxWidth = 20;

    /**
     * The padding to provide around the box.
     */
    public int padding = 5;

    /**
     * The horizontal offset for the label - this is used to scroll longer labels.
     */
    public int labelX;

    /**
     * The main constructor is used to set up the control.
     */
    public ComboBox(String label, String name, String parameter) {
        this.text = parameter;
        this.label = label;
        this.name = name;
        this.font = Theme.monospaceFont;

        this.lineHeight = this.font.getHeight();
        // The width depends only on the font height, not on the label or the items, and
        // refreshLayout recomputes it the same way.
        this.width = 2 + this.lineHeight * 2 + 3 * 2 + 3 + 2;

        keys = new Vector();
        values = new Vector();
    }

    /**
     * Paints the combo box.
     */
    public final void paint(int xPosition, int yPosition, int maxWidth, Graphics g, Theme t) {
        yPosition += 2;

        // Draw a highlight around the item, if necessary.

        if(this.selected) {
            g.setColor(highlightColor);
            // The highlight is drawn behind the main box and the small box separately, leaving the
            // gap of padding between them unfilled.
            g.fillRect(xPosition, yPosition + this.lineHeight + 2, maxWidth - 2 - this.padding - this.boxWidth - this.padding, this.lineHeight + 2 + 7);
            g.fillRect(xPosition + maxWidth - 4 - this.boxWidth, yPosition + this.lineHeight + 2, this.boxWidth + this.padding + 2, this.lineHeight + 2 + 7);
        }

        // Same colour used for all the items.

        g.setColor(t.getInt("YBITEM_LABEL"));

        // Display the label along with a scrolled label if the length of the label is too long.

        g.setFont(this.font);
        int leftIndent = xPosition + 3;
        int width = 0;

        // Scroll the label.

        if((width = g.getFont().stringWidth(this.name)) > (maxWidth - leftIndent)) {
            if(leftIndent < (this.labelX + width)) {
                this.labelX--;
            } else {
                this.labelX = xPosition + maxWidth;
            }
        } else {
            this.labelX = leftIndent;
        }

        int hOffset = this.labelX;

        g.drawString(name, hOffset, yPosition, Graphics.TOP | Graphics.LEFT);

        // Render the main box now.

        yPosition += this.lineHeight + 3;

        int totalWidth = maxWidth - 4 - this.padding - this.boxWidth - this.padding;
        int totalBoxHeight = this.lineHeight + 3 * 2;

        // Render the main box to display the text. Set up a clip so that we don't
        // overwrite the small box.

        g.clipRect(xPosition, yPosition, totalWidth, totalBoxHeight);
        g.setColor(t.getInt("COMBO_MAINBOX_FILL"));
        g.fillRect(xPosition, yPosition, totalWidth, totalBoxHeight);

        // Draw the text - the left indent is always the same.

        g.setColor(t.getInt("COMBO_CONTENT_TEXT"));
        g.setFont(Theme.monospaceFont);
        g.drawString(this.text, xPosition + 3, yPosition + 3, Graphics.TOP | Graphics.LEFT);

        // Reset the clip.

        g.setClip(0, 0, ScreenManager.getInstance().screenWidth, ScreenManager.getInstance().screenHeight);

        // Draw the small box with the triangle in it.

        g.setColor(t.getInt("COMBO_MAINBOX_FILL"));
        // The small box sits at the right, boxWidth plus padding wide, e.g. 25 pixels with the
        // default values.
        g.fillRect(xPosition + maxWidth - 6 - boxWidth, yPosition, this.boxWidth + this.padding, totalBoxHeight);

        if(this.selected) {
            g.setColor(highlightColor);
        } else {
            g.setColor(t.getInt("COMBO_SMALLBOX_FILL"));
        }

        g.drawRect(xPosition, yPosition, totalWidth, totalBoxHeight);
        g.drawRect(xPosition + maxWidth - 6 - boxWidth, yPosition, this.boxWidth + this.padding, totalBoxHeight);

        g.setColor(t.getInt("COMBO_LINES"));
        g.drawLine(xPosition + 1, yPosition + 1, totalWidth + xPosition, yPosition + 1);
        g.drawLine(xPosition + 1, yPosition + 1, xPosition + 1, (yPosition + 1) + lineHeight + 6);

        // Draw the triangle in the small box, coloured according to the selection state.

        xPosition += maxWidth - 6 - this.boxWidth + 2 + 2;
        yPosition += 4;

        if(this.selected) {
            g.setColor(t.getInt("COMBO_TRI_NORMAL"));
        } else {
            g.setColor(t.getInt("COMBO_TRI_HIGHLIGHTED"));
        }

        g.fillTriangle(xPosition, yPosition, xPosition + this.boxWidth, yPosition,
                xPosition + this.boxWidth - 9, yPosition + this.lineHeight - 2);
    }

    /**
     * Refreshes the displayed text and the dimensions of the control.
     */
    public final void refreshLayout() {
        // The shown text is the value of the selected entry, not its key, so getText and the
        // painted text can differ.
        this.text = this.currentValue();
        this.lineHeight = this.font.getHeight();
        this.width = 2 + this.lineHeight * 2 + 3 * 2 + 3 + 2;
    }

    /**
     * Accepts a new item to add to the list.
     */
    public final void addItem(String text, String value) {
        keys.addElement(text);
        values.addElement(value);
    }

    /**
     * Selects the item identified by the index. Once it has done this, it looks up the text of the
     * item and returns it.
     */
    public final String selectItem(int index) {
        this.selectedIndex = index;
        // Keys and values are parallel lists filled together by addItem, so one index selects
        // both; an index out of range throws and leaves selectedIndex already changed.
        return keys.elementAt(index).toString();
    }

    /**
     * Selects the item in the value list but returns the value.
     */
    public final String selectValue(int index) {
        this.selectedIndex = index;
        return values.elementAt(index).toString();
    }

    /**
     * Retrieves the value of the currently-selected item from the list.
     */
    private String currentValue() {
        // With an empty list, index 0 is out of range, so refreshLayout throws until an item is
        // added.
        Object value = values.elementAt(this.selectedIndex);

        return value.toString();
    }

    /**
     * Retrieves the text of the currently-selected item from the list.
     */
    public final String getText() {
        Object value = keys.elementAt(this.selectedIndex);

        return value.toString();
    }

    /**
     * Returns the count of the number of items in the list.
     */
    public final int getCount() {
        return keys.size();
    }

    /**
     * Returns the width of the control.
     */
    public final int getWidth() {
        return super.getWidth();
    }
}
