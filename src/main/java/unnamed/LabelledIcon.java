/*
 * Holds a caption, an index and a graphic that may be an Image or a Sprite; paint draws nothing,
 * and getWidth reports a size taken from the graphic.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An item holding an icon/image/sprite and its label.
 *
 */
public class LabelledIcon extends Item {

  public String tooltip;
  public String caption;
  public String[] lines;
  public int index;

  public Object graphic;

  public LabelledIcon(String label, Object graphic, int index) {
    this.graphic = graphic;
    this.caption = label;
    this.index = index;
  }

  public final void paint(int x, int y, int w, Graphics g, Theme theme) {

  }

  /**
   * Returns the graphic's height for an Image or Sprite, and 0 when graphic is null or any other
   * type.
   */
  public final int getWidth() {
    int h = 0;
    if(graphic != null) {
      if(graphic instanceof Image) {
          h = ((Image)graphic).getHeight();
      } else if (graphic instanceof Sprite) {
          h = ((Sprite)graphic).getHeight();
      }//~1 if
    }
    return h;
  }

}//~ LabelledIcon
