/*
 * Shows a box centred on the screen, with an animated spinner and a message below it. The
 * constructor centres the box, then loads the spinner at the centre of those bounds. Each paint
 * advances the animation and draws the message with a shadow. Only onLeft and onSelect act, and
 * both remove the screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

 public final class ProgressDialog extends MenuScreen
{

	public int spinnerX;
	public int spinnerY;
	public short frameIndex;
	public short frameTick;
	public String message;
	public Sprite spinner;

	public ProgressDialog(int left, int top, int width, int height)
	{
		super(left, top, width, height);

		this.frameTick = 0;
		this.frameIndex = 0;
		setPosition((app.screenWidth - width)/2,(app.screenHeight - height)/2);
		
		init();
		dirty = true;
	}

	public final void paintIfDirty(Graphics g)
	{
		super.paintIfDirty(g);
		this.spinner.setPosition(this.spinnerX, this.spinnerY);

		// Advances one frame every 5 paints and wraps after frame 9, so the 10-frame cycle repeats
		// every 50 paints.
		this.frameTick++;
		if(this.frameTick == 5)
		{
			this.frameIndex++;
			this.frameTick = 0;
		}

		if(this.frameIndex > 9)
			this.frameIndex = 0;

		this.spinner.setFrame(this.frameIndex);
		this.spinner.paint(g);
		g.setFont(Theme.monospaceFont);

		int messageY = this.spinnerY + this.spinner.getHeight() + 2;
		int messageWidth = g.getFont().stringWidth(this.message);

		// A black copy offset 2 pixels right and down is drawn first, so the themed text sits on a
		// shadow.
		g.setColor(0x000000);
		g.drawString(this.message, (this.left + (this.width - messageWidth) / 2) + 2, messageY + 2, Graphics.TOP|Graphics.LEFT);

		g.setColor(this.theme.getInt("PROGRESS_TEXT"));
		g.drawString(this.message, this.left + (this.width - messageWidth) / 2, messageY, Graphics.TOP|Graphics.LEFT);
	}

	public final void setMessage(String message)
	{
		this.message = message;
		// Re-centres the box after the message changes. The spinner position from loadSpinner is
		// not recomputed here.
		setSize(this.width, this.height);
		this.top = (app.screenHeight - this.height) / 2;
		this.left = (app.screenWidth - this.width) / 2;
		setPosition(this.left, this.top);
	}

	public final void onClear()
	{
	}

	public final void onKey(int keyCode)
	{
	}

	public final void onFire()
	{
	}

	public final void onMenuKey()
	{
	}

	public final void onMenuClosed()
	{
	}

	public final void onItemChosen(MenuItem item)
	{
	}

	public final void onUp()
	{
	}

	public final void onDown()
	{
	}

	public final void onBack()
	{
	}

	public final void onShow()
	{
	}

	public final void onHide()
	{
	}

	private void init()
	{
		loadSpinner();
	}

	private void loadSpinner()
	{
		try
		{
			this.spinner = new Sprite(Image.createImage("/image/eriol.png"), 62, 14);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// Centres the spinner using the current left and top, so init has to run after the
		// constructor has positioned the box.
		this.spinnerX = (this.width - this.spinner.getWidth()) / 2 + this.left;
		this.spinnerY = (this.height - this.spinner.getHeight()) / 2 + this.top;
	}

	public final void onLeft()
	{
		this.background = null;
		app.removeScreen("ProgressDialog", true);
	}

	public final void onRight()
	{
	}

	public final void onSelect()
	{
		app.removeScreen(title, true);
		app.focusLast();
	}
}
