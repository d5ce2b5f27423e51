package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item that displays an image.
 *
 */
public final class ImageItem extends Item {

	// members
  public Image image;

	public ImageItem(int x, int y, Image image) {
		this.image = Image.createImage(image);
    // worst case padding ...
    this.padding = image.getWidth()+4;
    // Width and padding are taken from the source image's height and width respectively, each plus
    // 4.
    this.width = image.getHeight()+4;
	}//~ ImageItem(int, int, Image)

	public final void paint(int x, int y, int c, Graphics g, Theme theme) {
	  this.drawAt(x, y, g);
	}//~ paint(int, int, int, Graphics, Theme)


	/**
	 * Draws the icon at the client x, y position.
	 */
	private void drawAt(int x, int y, Graphics g) {
		g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
	}//~ drawAt(int, int, Graphics)

}//~ ImageItem
