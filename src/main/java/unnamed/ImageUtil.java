package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Collection of utility image manipulation
 * functions for creating images used in GUI
 * components.
 */
public final class ImageUtil {

  /**
   * height must be at least 2 or the step division divides by zero. Rows from startRank onward
   * take gradient colors offset by startRank, and from row 100 the last set color is kept.
   */
  public static final Image createVerticalGradient(int width, int height, int color1, int color2, int startRank) {

    int a,r,g,b;

    int h = 0xFF000000;
    int c1 = color1;
    int c2 = color2;
    int h1 = height;
    int w1 = width;

    int ranges[] = new int[h1];
    int cRanges[] = ranges;

    //
    Image back = Image.createImage(w1, h1);
    Graphics graphics = back.getGraphics();

    // define start
    a = c1>>>24;
    r = (c1>>>16)&0xff;
    g = (c1>>>8)&0xff;
    b = c1&0xff;

    // define end
    int a1 = (c2>>>24);
    int r1 = (c2>>>16)&0xff;
    int g1 = (c2>>>8)&0xff;
    int b1 = (c2)&0xff;


    // size of increment
    int deltaA = ((a1 - a) << 8)/(h1-1);
    int deltaR = ((r1 - r) << 8)/(h1-1);
    int deltaG = ((g1 - g) << 8)/(h1-1);
    int deltaB = ((b1 - b) << 8)/(h1-1);



    a = a << 8;
    r = r << 8;
    g = g << 8;
    b = b << 8;

    ranges[0] = color1;

    for (int i = 1; i < h1; i++) {

      a += deltaA;
      r += deltaR;
      g += deltaG;
      b += deltaB;

      // Recombines the 8.8 fixed-point channels into a packed ARGB value.
      ranges[i] = (a<<16)&h | (r<<8)&0xff0000 | (g)&0xff00 | (b>>>8);
    }


    int n = cRanges.length,y=0;

   	// set initial color
		graphics.setColor(cRanges[0]);

    // move down ...
		for (int i = 0; i < n; i++) {
      // go downwards ...
		  if ((i >= startRank)&&(i < 100)) {
		    graphics.setColor(cRanges[i-startRank]);
		  }
			graphics.drawLine(0, y, 0+w1, y);
			y++;
		}//~1 for i


    return back;
  }//~ createVerticalGradient(int, int, int, int, int)

  /**
	 * Creates an image with the specified width and
	 * height, filled with the given color in ARGB, 8
	 * bits per channel format.
	 * @param  width the width of the returned image
	 * @param  height the height of the returned image
	 * @param  argb the 32 bit color argb of the filled image
	 */
	public static final Image createFilledImage(int width, int height, int argb) {

		// solidPixels is filled but never read; only pixels reaches the image.
		final int solidAlpha  = argb & 0xFFFFFF;
		final int[] pixels =  new int[width*height];
		final int[] solidPixels = new int[width*height];

		// With a zero alpha byte the pixels stay all zero, i.e. fully transparent.
		if ((argb&0xFF000000) != 0) {
			int i = solidPixels.length;
			while (--i>=0) {
				solidPixels[i] = solidAlpha;
			}
			for (i = 0; i < width*height; i++){
			  pixels[i] = argb;
			}
		}

		return Image.createRGBImage(pixels, width, height, true);
	}//~ createFilledImage(int, int, int)

	public static final Image createResizedImage(Image src, int width, int height) {

		final int srcWid = src.getWidth();
		final int srcHei = src.getHeight();

		Image dst = Image.createImage(width,height);
		Graphics g = dst.getGraphics();

		// rescale using clipping method
		for (int i = 0; i < height; i++) {
		  for (int j=0; j < width; j++) {
			  g.setClip(j,i,1,1);
			  // Each 1x1 clip shows the source pixel at (j*srcWid/width, i*srcHei/height), giving
			  // nearest-neighbour scaling.
			  g.drawImage(src, j-(j*srcWid)/width,
							    	     i-(i*srcHei)/height,
								         Graphics.TOP|Graphics.LEFT);
		  }
		}

		// recover some memory
		System.gc();

		return dst;
	}//~ createResizedImage(Image, int, int)

	// utility private methods
	private static int stepTowards(int start, int stop, int currWidth, int currHeight) {
		int r = start;
		if (stop != r) {
			int div = currWidth <= currHeight ? currWidth : currHeight;
			if (div == 0) div = -1;
			if (r < stop) {
				r = start + ((stop-start)/div);
			} else {
				r = start - ((start-stop)/div);
			}
		}
		return r;
	}//~ stepTowards(int, int, int, int)

	/**
	 * Creates a gradient frame of specified width and
	 * height, going from color 1 to color 2 in ARGB format.
	 */
	public static final Image createGradientFrame(int width, int height, int color1, int color2) {
			// create image
		Image image = Image.createImage(width, height);

		// start at border, to finish at center of image
		int startX = 0;
		int startY = 0;

		final int divW = width >> 1;
		final int divH = height >> 1;

		// create gradient steps to half the min dimension
		int div = Math.min(width, height);
		// Steps run to half the smaller side minus one; for a 40x30 image that is 14.
		// gradientColors then needs this to be at least 2.
		div = (div >> 1) - 1;

    // create array of gradient colors
    int[] gradientColors = gradientColors(color1, color2, div);

		Graphics g = image.getGraphics();
		// delimit size for start
		g.setColor(color2);
		for (int i = 0; i < div; i++) {
		  // set color
			g.setColor(gradientColors[i]);
			// draw from origin
			g.fillRect(startX,startY, width,height);

			// set new locations
			startX = (divW*i)/div;
			startY = (divH*i)/div;
			// delimit size for next
			width -= 4;
			height -= 2;
		}//~1 for i

		return image;
	}//~ createGradientFrame(int, int, int, int)

	/**
	 * These channel fields are shared by createBorderImage and drawBorder, so concurrent calls
	 * interfere.
	 */
	public static int r1, g1, b1;
	public static int r2, g2, b2;
	/**
	 * Creates an image according to specified width/height,
	 * as well as the starting colour, the end colour, and
	 * the drawing method.
	 *
	 */
	public static Image createBorderImage(int width, int height, int color1, int color2, int drawMethod) {

	  Image border = Image.createImage(width, height);
		Graphics g = border.getGraphics();

		int startX = 0;
		int startY = 0;


		r1 = (color1>>>16)&0xFF;
		g1 = (color1>>>8&0xFF);
		b1 = (color1&0xFF);

		r2 = (color2>>>16)&0xFF;
		g2 = (color2>>>8)&0xFF;
		b2 = (color2)&0xFF;

		// shrink the rectangle while stepping the color towards color2
		do {
			int wrec = width-(startX-0);
			int hrec = height-(startY-0);

			g.setColor(r1, g1, b1);
			if (drawMethod == 4) {
				g.drawRect(0, 0, wrec, hrec);
			} else if (drawMethod == 6) {
				g.drawRect(startX, startY, wrec, hrec);
			} else if (drawMethod == 3) {
				g.drawRect(startX, 0, wrec, hrec);
			} else if (drawMethod == 5) {
				g.drawRect(startX, 0, wrec, hrec);
			}//~4 if

			startX++;
			if (drawMethod == 1) {
				g.drawRect(startX, startY, wrec, hrec);
			} else {
				startY++;
			}//~1 if

			r1 = stepTowards(r1, r2, wrec, hrec);
			g1 = stepTowards(g1, g2, wrec, hrec);
			b1 = stepTowards(b1, b2, wrec, hrec);
		} while (((r1 != r2) || (g1 != g2) || (b1 != b2)) &&
			(startX <= 0+width && startY <= 0+height));

		return border;
	}//~ createBorderImage(int, int, int, int, int)

	/**
	 * @param left x coordinate from the left
	 * @param top y coordinate from top
	 * @param width width of image
	 * @param height height of image
	 * @param startColor starting color in drawing
	 * @param endColor the ending color in the border
	 * @param drawMethod method for drawing
	 * @param g graphics to draw on
	 */
	public static void drawBorder(int left, int top, int width, int height,
		         int startColor, int endColor, int drawMethod, Graphics g) {

			int orig1X = left;
			int orig1Y = top;

			r1 = (startColor>>>16)&0xFF;
			g1 = (startColor>>>8)&0xFF;
			b1 = (startColor)&0xFF;

			r2 = (endColor>>>16)&0xFF;
			g2 = (endColor>>>8)&0xFF;
			b2 = (endColor)&0xFF;

			// start at border, to finish at center
			int startX = orig1X;
			int startY = orig1Y;

			do {
				int wrec = width-(startX-orig1X);
				int hrec = height-(startY-orig1Y);
				g.setColor(r1, g1, b1);

				// get the location of image filling
				if (drawMethod == 4) {
					g.drawRect(orig1X, orig1Y, wrec, hrec);
				} else if (drawMethod == 6) {
					g.drawRect(startX, startY, wrec, hrec);
				} else if (drawMethod == 3) {
					g.drawRect(startX, orig1Y, wrec, hrec);
				} else if (drawMethod == 5) {
					g.drawRect(startX, orig1Y, wrec, hrec);
				}//~4 if


				// move depending on drawing method
				startX++;
				if (drawMethod == 1) {
					g.drawRect(startX, startY, wrec, hrec);
				} else {
				  startY++;
				}

				r1 = stepTowards(r1, r2, wrec, hrec);
				g1 = stepTowards(g1, g2, wrec, hrec);
				b1 = stepTowards(b1, b2, wrec, hrec);
			} while (((r1 != r2) || (g1 != g2) || (b1 != b2)) &&
				(startX <= orig1X + width && startY <= orig1Y + height));

	}//~ drawBorder(int, int, int, int, int, int, int, Graphics)


	/**
	 * Word wraps the specified text and returns the
	 * resulting lines in a Vector.
	 * @param text string to word wrap
	 * @param font font used to measure the text
	 * @param width the width of the first line
	 * @param len the width of the following lines
	 * @return the wrapped lines, empty if width or len is not positive
	 */
	public static final Vector wrapText(String text, Font font, int width, int len) {

		Vector wrapped = null;

		// illegal args
		if ((len <= 0) || (width <= 0)) {
			// return empty vector
			return new Vector();
		}//~3 if

		boolean containsCRs = text.indexOf('\n') != -1;

		// get width of string
		int w = font.stringWidth(text);

		// enough to show on one line
		if (w <= width && containsCRs == false) {
			wrapped = new Vector();
			wrapped.addElement(text);
			return wrapped;
		}//~1 if

		wrapped = new Vector();
		if (containsCRs == false) {

		  // wrap the whole text as a single line
  		wrapLine(text, font, width, len, wrapped);

  	} else {
  		char[] chars = text.toCharArray();
  		int lastCR = 0;
      // 1) get width between CRs
  		char currChar = ' ';
  		for (int i = 0; i < chars.length; i++) {
  			currChar = chars[i];
  			// if we hit a CR
  			if (currChar == '\n' ||
  				(i == chars.length-1)) {

  				String prep = null;
  				// 1) check width
  				// get width of string
  				if (i == chars.length-1 && currChar != '\n') {

  					prep = new String(chars, lastCR, i+1-lastCR);
  				} else {
  				  prep = new String(chars, lastCR, i-lastCR);
  				}//~1 if

  				w = font.stringWidth(prep);
  				// 1.1) enough to fit on one line
  				if (w <= width) {
  					// append single string
  					wrapped.addElement(prep);

  				} else {
    				wrapLine(prep, font, width, len, wrapped);
  				}//~1 if

  				lastCR = i+1;
  				// After the first line, all later lines use the len width.
  				width = len;
  			}//~1 if

  		}//~1 for i

  		// add empty string if the text ends with a CR
      if (currChar == '\n') {
        wrapped.addElement("");
      }//~1 if
  	}//~1 if


		// returns any word wrapped
		return wrapped;

	}//~ wrapText(...)

	/**
	 * Word wraps a single line and adds the pieces to screens.
	 */
	private static void wrapLine(String text, Font font, int width, int len, Vector screens) {

		char[] chars = text.toCharArray();

		int lastCR = 0;
		int lastSpace=0;
		int lastSpaceWidth = -1;
		int currWidth = 0;


		for (int i=0; i<chars.length; i++) {

			// add character width ...
			char c = chars[i];
			currWidth += font.charWidth(c);

			// OPTION 1:
			// We hit a CR, make current string selection
			if (c == '\n') {
				screens.addElement(new String(chars,lastCR,i-lastCR));
				lastSpaceWidth = -1;
				lastCR = i+1;
				currWidth = 0;
				width = len;
				// The extra increment skips the character right after the newline.
				i++;


			// OPTION 2:
			// the width went over the limit: break at the
			// last space, or before the current character
			// if there was no space.
			} else if (currWidth >= width && i > 0) {
			  // never encountered a space
			  if (lastSpaceWidth == -1) {
          // take last char
          i--;
          // get width of string
          String line = new String(chars, lastCR, i-lastCR);
          if (!line.equals("")) {
  				  screens.addElement(line);
  				}//~1 if
          lastCR=i;
          currWidth = 0;
				// we had a space or tab
				} else {
					// The carried-over width keeps the characters after the last space counted on
					// the new line.
					currWidth = currWidth-lastSpaceWidth;
					screens.addElement(new String(chars,lastCR,lastSpace-lastCR));
					lastCR = lastSpace+1;
					lastSpaceWidth = -1;
				}

				width = len;
			// CHECK IF IT'S A GOOD BREAK
			} else if (c == ' ' || c == '\t') {
				lastSpace = i;
				lastSpaceWidth = currWidth;
			}//~2 if

		}//~1 i

		// The remaining text is always added, so the result holds at least one element, possibly
		// empty.
		screens.addElement(new String(chars, lastCR, chars.length-lastCR));
	}//~ wrapLine(...)


	/**
	 * Creates a list of color gradients, from start to end
	 * colors, distributed along the size of the return
	 * gradient table. Size must be >= 2. The colors are
	 * mixed according to ARGB ratios.
	 * @param startColor starting color of table
	 * @param endColor end color in table
	 * @param size the size of the returned table
	 * @return the generated gradient table
	 */
	public static final int[] gradientColors(int startColor, int endColor, int size) {

		int[] colors = new int[size];
		// define start
		int a = startColor>>>24;
		int r = (startColor>>>16)&0xff;
		int g = (startColor>>>8)&0xff;
		int b = startColor&0xff;

		// define end
		int a1 = endColor>>>24;
		int r1 = (endColor>>>16)&0xff;
		int g1 = (endColor>>>8)&0xff;
		int b1 = (endColor)&0xff;

		// size of increment
		int deltaA = ((a1 - a) << 8)/(size-1);
		int deltaR = ((r1 - r) << 8)/(size-1);
		int deltaG = ((g1 - g) << 8)/(size-1);
		int deltaB = ((b1 - b) << 8)/(size-1);

		a = a << 8;
		r = r << 8;
		g = g << 8;
		b = b << 8;

		colors[0] = startColor;
		for (int i = 1; i < size; i++) {
			a += deltaA;
			r += deltaR;
			g += deltaG;
			b += deltaB;
			colors[i] = (a<<16)&0xff000000|(r<<8)&0xff0000|(g)&0xff00|(b>>>8);
		}

		return colors;

	}//~ gradientColors(int, int, int)

}//~ ImageUtil
