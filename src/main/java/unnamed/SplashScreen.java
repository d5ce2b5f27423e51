/*
 * Runs the start-up screen. While it is focused, each paint darkens a full-screen fill from white
 * toward black. After that it shows a centred logo, the app name, a looping spinner and
 * AppController's current status text. Once the fade is done and AppController reports started,
 * updateFade removes the screen registered as SplashCanvas and asks AppController to show the
 * menu. MusicPlayer is called from both the paint and the exit paths.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Splash screen with an animated background fade and an animated logo.
 */

 public final class SplashScreen extends MenuScreen
{

	private int[] fadeColor;
	private boolean fadeDone;
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set on the first paint after the fade, so paintIfDirty calls playSplash only once; every
	 * later paint calls stopSplash.
	 */
	public boolean started;
	public Image splashImage;
	public short frameIndex;
	public short frameTick;
	public Sprite spinner;

	public SplashScreen(int left, int top, int width, int height)
	{
		super(left, top, width, height);
		this.started = false;
		this.fadeColor = new int[3];
		init();
		dirty = true;
	}

	private void init()
	{
		this.loadImages();
		this.fadeColor[0] = 0xff;
		this.fadeColor[1] = 0xff;
		this.fadeColor[2] = 0xff;
		this.fadeDone = false;
		// Caches the logo size that is used to centre the logo and to place the text below it.
		this.imageWidth = this.splashImage.getWidth();
		this.imageHeight = this.splashImage.getHeight();
	}

	private void loadImages()
	{
		try
		{
			splashImage = Image.createImage("/image/YB.png");
				spinner = new Sprite(Image.createImage("/image/eriol.png"), 62, 14);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fades from white to black in steps of 5 per painted frame: 255 reaches 0 after 51 steps.
	 * Only then does the screen wait for started to leave the splash.
	 */
	private void updateFade()
	{
		if(!fadeDone)
		{
			// Reaching 0 does not end the fade at once. The next focused paint sets fadeDone, and
			// the logo appears from the paint after that.
			if(this.fadeColor[0] > 0)
			{
				this.fadeColor[0] -= 5;
				this.fadeColor[1] -= 5;
				this.fadeColor[2] -= 5;
			}
			else
				fadeDone = true;
		}
		else
		{
			if(AppController.getInstance().started)
			{
				MusicPlayer.getInstance().playSplash();

				app.removeScreen("SplashCanvas", true);
				AppController.getInstance().showMenu();
			}
		}
	}

	public final void paintIfDirty(Graphics g)
	{
		super.paintIfDirty(g);
		try
		{
			g.setColor(this.fadeColor[0], this.fadeColor[1], this.fadeColor[2]);
			g.fillRect(0, 0, this.width, this.height);

			if(fadeDone)
			{
					g.drawImage(splashImage, (app.screenWidth - imageWidth) / 2, (app.screenHeight - imageHeight) / 2, Graphics.TOP|Graphics.LEFT);
			}
		}
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}

		if(fadeDone)
		{
			if(!this.started)
			{
				MusicPlayer.getInstance().playSplash();
				this.started = true;
			}
			else
				MusicPlayer.getInstance().stopSplash();

			g.setColor(0xaaaaaa);
			g.setFont(Theme.smallBoldFont);
			g.getFont().stringWidth(AppController.getInstance().appName);
			// textTop is the bottom edge of the centred logo. The name is drawn 8 pixels below it,
			// and the spinner 12 pixels below the name's font height.
			int textTop = (app.screenHeight - imageHeight) / 2 + imageHeight;

			g.setFont(Theme.mediumBoldFont);
			int strWidth = g.getFont().stringWidth(AppController.getInstance().appName);

			g.setColor(0x0066cc);
			g.drawString(AppController.getInstance().appName, (app.screenWidth - strWidth) / 2, textTop + 8, 0);

			g.setColor(0xFF9900);
			int spinnerTop = textTop + g.getFont().getHeight() + 12;

			// One frame every 5 paints, wrapping after frame 9.
			frameTick++;
			if(frameTick == 5)
			{
				frameIndex++;
				frameTick = 0;
			}

			if(frameIndex > 9)
				frameIndex = 0;

			spinner.setFrame(frameIndex);

			spinner.setPosition(this.left + (this.width - spinner.getWidth()) / 2 , spinnerTop);
			spinner.paint(g);

			g.setFont(Theme.monospaceFont);
			g.setColor(0xcccccc);
			String statusText = AppController.getInstance().statusText;
			strWidth = g.getFont().stringWidth(statusText);
			// Centred on width without adding left, 20 pixels above the bottom.
			g.drawString(statusText, (this.width - strWidth) / 2, this.height - 20, 0);
		}
		
		// Both the fade and the exit check live in updateFade, so nothing advances while the
		// screen is unfocused, even if it keeps being painted.
		if(this.focused)
			updateFade();
	}
	
	public final void onLeft()
	{
		this.active = false;
		this.splashImage = null;
	}

	public final void onRight()
	{
			setSize(app.screenWidth, app.screenHeight);
			setPosition(0, 0);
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
		onFocus();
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

	public final void onSelect()
	{
	}
}
