/*
 * Draws presence icons for contacts from three sprite sheets, loaded once into a lazily created
 * shared instance. Each painting method first asks SpriteRegistry for a sprite registered under
 * the contact's id or name. If none is found, it picks a frame from the numeric state; paintStatus
 * also chooses the sheet by substrings of the contact name and may add an 8-pixel badge. All icons
 * are drawn 5 pixels below y. Sprites are shared, so they keep only the last frame and position
 * set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

 public final class StatusIconSet
{
	public static StatusIconSet instance;
	public Sprite otherIcon;
	public Sprite defaultIcon;
	public Sprite smallIcon;

	public String name;

	public static StatusIconSet getInstance()
	{
		if(instance == null)
			instance = new StatusIconSet();

		return instance;
	}

	public StatusIconSet()
	{loadSprites();}

	private void loadSprites()
	{
		try
		{
			defaultIcon = new Sprite(Image.createImage("/image/status1.png"), 16, 16);
			otherIcon = new Sprite(Image.createImage("/image/otherIM.png"), 16, 16);
			smallIcon = new Sprite(Image.createImage("/image/status.png"), 8, 8);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void paintStatus(RosterContact contact, Graphics g, int x, int y, String statusTag)
	{
		if(contact != null)
		{
			Sprite customIcon;
			if((customIcon= SpriteRegistry.getInstance().findSpriteByName(contact.rawId)) != null)
			{
				customIcon.setPosition(x, y + 5);//FIXME: Why 5 (same elsewhere)?
				customIcon.paint(g);
			}
			else
			{
				int state = contact.priority;
				name = contact.name;
				
				if(!AppController.getInstance().session.showStatusIcons)
					state = 0;

				int lowBit = state & 1;

				if(state == 0)
				{
					defaultIcon.setFrame(state);
					defaultIcon.setPosition(x, y + 5);
					defaultIcon.paint(g);
					return;
				}

				// The first matching substring wins, in the order checked here. A name that
				// matches none of them, nor statusTag, gets otherIcon frame 5 with a badge.
				if(name.indexOf("yahoo") != -1)
				{
					otherIcon.setFrame(0);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
				else if(name.indexOf("icq") != -1)
				{
					otherIcon.setFrame(3);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
				else if(name.indexOf("gmail") != -1)
				{
					otherIcon.setFrame(1);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
				else if(name.indexOf("hotmail") != -1)
				{
					otherIcon.setFrame(2);
					// The later setFrame is the one that counts: frame 6 for even states and 7 for
					// odd ones, so state 3 gives frame 7.
					otherIcon.setFrame(6 + lowBit);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
				else if(name.indexOf("aim") != -1)
				{
					otherIcon.setFrame(4);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
				else if(name.indexOf("textportal") != -1)
				{
					defaultIcon.setFrame(6);
					defaultIcon.setPosition(x, y + 5);
					defaultIcon.paint(g);
				}
				else if(name.indexOf(statusTag) != -1)
				{
					defaultIcon.setFrame(state);
					defaultIcon.setPosition(x, y + 5);
					defaultIcon.paint(g);
				}
				else
				{
					otherIcon.setFrame(5);
					otherIcon.setPosition(x, y + 5);
					otherIcon.paint(g);
					drawBadge(x, y + 5, g, state);
				}
			}
		}
	}

	/**
	 * States below 2 get no badge. From 2 up the badge frame is the state minus 2, drawn 10 right
	 * and 8 down from the icon, so state 4 uses badge frame 2.
	 */
	private void drawBadge(int x, int y, Graphics g, int status)
	{
		if (status>=2) {
			smallIcon.setFrame(status-2);
			smallIcon.setPosition(x + 10, y + 8);
			smallIcon.paint(g);
		}
	}

	public final void paintNamed(int state, String name, Graphics g, int x, int y)
	{
		Sprite customIcon;
		if((customIcon = SpriteRegistry.getInstance().findSpriteByName(name)) != null)
		{
			customIcon.setPosition(x, y + 5);
			customIcon.paint(g);
		}
		else
		{
			if(!AppController.getInstance().session.showStatusIcons)
				state = 0;

			defaultIcon.setFrame(state);
			defaultIcon.setPosition(x, y + 5);
			defaultIcon.paint(g);
		}
	}

	/**
	 * Unlike paintNamed, this ignores the session's status-icon setting and sets no position, so
	 * the caller must place the returned sprite.
	 */
	public final Sprite getStatusSprite(int state, String name)
	{
		Sprite customIcon;
		if((customIcon = SpriteRegistry.getInstance().findSpriteByName(name)) == null)
		{
			customIcon = defaultIcon;
			defaultIcon.setFrame(state);
		}

		return customIcon;
	}
}
