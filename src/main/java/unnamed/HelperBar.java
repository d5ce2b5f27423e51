/*
 * Draws a bottom helper bar holding one line of text, and slides it between a lowered spot 10
 * pixels above the screen bottom and its resting y, 4 pixels per paint. paintIfDirty calls animate
 * only while focused is set. At either end animate blurs and flips expanded, so onDown (when not
 * expanded) and onClear (when expanded) each start the next slide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelperBar extends MenuScreen {
	public int topY;
	public int restY;
	public boolean expanded;
	public String text = "";
	public int textX;

	public HelperBar(int x, int y, int width, int height) {
		super(x, y, width, height);
		init();
	}

	public final void paintIfDirty(Graphics g) {
		this.topY=top;
		this.width=app.screenWidth;
		super.paintIfDirty(g);
		
			g.setColor(theme.getInt("HELPER_FILL"));
			g.fillRect(0, topY, width, height);
			g.setColor(theme.getInt("HELPER_BORDER"));
			g.drawRect(0 ,topY, width, height);
			
			int fontColor = theme.getInt("HELPER_TEXT");
			g.setColor(fontColor);
			int labelY = (height - Theme.monospaceFont.getHeight()) / 2;
			// Centers the font in the bar, then moves it down 5 pixels; height 20 with a 10-pixel
			// font gives 5 + 5 = 10.
			labelY = 5 + labelY;
			int labelX = 0;
			g.setFont(Theme.monospaceFont);
			int w = g.getFont().stringWidth(text);
			
			// Text wider than the bar less 10 moves left one pixel per paint until textX + w
			// reaches 10, then restarts at the right edge; shorter text stays at x 10.
			if( w > width - 10) {//scroll text
				if( 10 < textX + w ) {
						textX--;
				}
				else {
					textX = left + width;
				}
			}
			else {
				textX = 10;
			}
			labelX = textX;
			
			g.drawString(text, labelX, topY + labelY, Graphics.TOP | Graphics.LEFT);
			if (focused) animate();
	}

	public final void onShow() {
		if(expanded) {
			app.showScreen("MenuCanvas");
			onFocus();
			animate();
		}
	}

	public final void onHide() {
	}

	public final void onSelect() {
		onFocus();
	}

	public final void onLeft() {

	}

	public final void onRight() {

	}

	public final void onFire() {

	}

	public final void onUp() {


	}

	public final void onDown() {
		if(!focused && !expanded) {
			onFocus();
		}
	}

	public final void onClear() {
		if(!focused && expanded) {
			onFocus();
		}
	}

	private void init() {
		restY = top;
		this.topY = top;
		// Starts lowered and focused, so the first paints slide the bar up to restY, which then
		// sets expanded.
		top = app.screenHeight - 10 ;
		setPosition(left,top);
		onFocus();
	}
	


	public final void onMenuClosed() {

	}

	private void animate() {
		if(expanded) {
			if (top < app.screenHeight - 10) {
				top += 4;
			} else {
				if(focused)
					onBlur();
				expanded = false;
			}
		}
		else {//not expanded - shrink
			if (top > restY) {
				top -= 4;
			} else {
				if(focused)
					onBlur();
				expanded = true;
			}
		}
	}

	public final void onFocus() {
		focused = true;
	}

	public final void onBlur() {
		super.onBlur();
	}

	public final void onMenuKey() { }

	public final void onBack() { }

	public final void onKey(int keyCode) { }

	public final void onItemChosen(MenuItem item) { }

}
