/*
 * Menu item whose paint draws nothing, whatever position, width or theme.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EmptyMenuItem extends Item {

    public boolean highlighted;

    public final void paint(int x, int y, int width, Graphics g, Theme theme) {
 
    }
}
