/*
 * Reads a theme XML document with an XmlParser pull loop and routes each event by the current tag
 * and section flags. Inside smileys and statuses, one object per child element is filled from
 * attributes and child text, then registered with SpriteTags or SpriteRegistry when its element
 * closes. Inside themes, colours and image URLs are stored under the current theme id. The root
 * element's id is copied into each object built under it. Flags and tables stay on the shared
 * instance between parses.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

 public final class ThemeParser
{

	public boolean success;
	/**
	 * The loop stops when this is false, and success copies it at the end.
	 */
	public boolean running;
	public boolean inSmileys;
	public boolean inStatuses;
	public boolean inThemes;
	public boolean inThemeDesc;

	public String rootId;
	public String currentTag;
	public CsvIntPicker currentSmiley;
	public FrameSequence currentStatus;
	/**
	 * Names of the open elements. currentTag is restored from the top of this stack on each end
	 * tag.
	 */
	public Vector tagStack;
	public Hashtable themeColors;
	public Hashtable themeUrls;
	public String themeName;
	public String defaultThemeId;
	public String[] themeDesc;
	public static ThemeParser instance;

	public ThemeParser()
	{
		this.defaultThemeId = null;
		this.success = false;
		this.inThemeDesc = false;
		this.tagStack = new Vector();
	}

	public static ThemeParser getInstance()
	{
		if(instance == null)
			instance = new ThemeParser();

		return instance;
	}
	
	public final void parse(InputStream in) throws NestedException, IOException
	{
		XmlParser p = new XmlParser();
		p.parse(in, null);
		parseTokens(p);
	}

	private void parseTokens(XmlParser parser) throws NestedException, IOException
	{
		this.success = false;
		this.running = true;
		int type = parser.eventType;

		//Event types: 0 none, 1 end of document, 2 start tag, 3 end tag, 4 text
		while(type != 1 && running)
		{
			if((type != 0 && type != 1))
			{
				if(type == 2)
				{
					int count;
					Hashtable ht = null;

					// Attributes are collected only when present, so elements without any pass
					// null, and yb, smiley, status and theme elements must carry theirs.
					if((count = parser.getAttributeCount()) > 0)
					{
						ht = new Hashtable();
						for(int i = 0; i < count; i++)
							ht.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}

					this.handleStartTag(parser, ht);
				}
				else if(type == 3)
					handleEndTag();
				else if(type == 4)
					handleText(parser);
			}

			type = parser.next();
		}

		this.success = running;
	}

	private void handleStartTag(XmlParser parser, Hashtable attributes)
	{
		this.currentTag = parser.getName();

		this.tagStack.addElement(this.currentTag);

		if("yb".equals(this.currentTag))
		{
			this.rootId = (String)attributes.get("id");
		}
		else if("smileys".equals(this.currentTag))
			inSmileys = true;
		else if("statuses".equals(this.currentTag))
			inStatuses = true;
		else if("themes".equals(this.currentTag))
		{
			// themeColors starts as a copy of AppController.resourceMap. themeUrls refers to
			// Theme's own imagePaths table, so url entries go straight into that table.
			defaultThemeId = this.rootId;
			copyDefaultColors();
			themeUrls = Theme.getInstance().imagePaths;
			inThemes = true;
		}
		else if(inSmileys)
		{
			if("smiley".equals(this.currentTag))
			{
				this.currentSmiley = new CsvIntPicker();
				this.currentSmiley.label = (String)attributes.get("img");
				this.currentSmiley.hint = this.rootId;
			}
		}
		else if(inStatuses)
		{
			if("status".equals(this.currentTag))
			{
				this.currentStatus = new FrameSequence();
				this.currentStatus.value = (String)attributes.get("img");
				this.currentStatus.type = this.rootId;
			}
		}
		else if(inThemes)
		{
			if("theme".equals(this.currentTag))
				this.themeName = (String)attributes.get("id");
			else if("themedesc".equals(this.currentTag))
			{
				inThemeDesc = true;
				// Slots 0 to 2 hold the root id, the name and the description, filled from child
				// text.
				this.themeDesc = new String[3];
				this.themeDesc[0] = this.rootId;
			}
		}
	}

	private void handleEndTag()
	{
		// currentTag is still the element being closed, because text events never change it and
		// the stack is popped only below.
		if("yb".equals(this.currentTag))
			rootId = null;
		else if("smileys".equals(this.currentTag))
			inSmileys = false;
		else if("statuses".equals(this.currentTag))
			inStatuses = false;
		else if("themes".equals(this.currentTag))
			inThemes = false;

		// Closing a smiley or status parses its collected text, registers the object and drops it.
		// Closing smileys or statuses itself skips this block, because the flag was cleared above.
		if(inSmileys)
		{
			if("smiley".equals(this.currentTag))
			{
				this.currentSmiley.parseValueCsv();
				SpriteTags.getInstance().addEntry(this.currentSmiley);
				this.currentSmiley = null;
			}
		}
		else if(inStatuses)
		{
			if("status".equals(this.currentTag))
			{
				this.currentStatus.parseFrames();
				SpriteRegistry.getInstance().addEntry(this.currentStatus);
				this.currentStatus = null;
			}
		}
		else if(inThemes)
		{
			if("themedesc".equals(this.currentTag))
				inThemeDesc = false;
		}

		this.tagStack.removeElementAt(this.tagStack.size() - 1);

		if(this.tagStack.size() > 0)
			this.currentTag = (String)this.tagStack.elementAt(tagStack.size() - 1);
	}

	private void handleText(XmlParser parser)
	{
		String value = parser.getText();

		// Whitespace-only text between elements is skipped so it cannot overwrite a field.
		if(value.trim().equals("\n") || value.trim().length() == 0)
			return;

		if(inSmileys)
		{
			if("symbol".equals(this.currentTag))
				this.currentSmiley.key = value;
			else if("indexes".equals(this.currentTag))
				this.currentSmiley.valueCsv = value;
			else if("description".equals(this.currentTag))
				this.currentSmiley.prefix = value;
		}
		else if(inStatuses)
		{
			if("keyword".equals(this.currentTag))
				this.currentStatus.key = value;
			else if("indexes".equals(this.currentTag))
				this.currentStatus.frameSpec = value;
			else if("description".equals(this.currentTag))
				this.currentStatus.suffix = value;
		}
		else if(inThemes)
		{
			if(inThemeDesc)
			{
				if(currentTag.equals("name"))
					themeDesc[1] = value;
				else if(currentTag.equals("description"))
					themeDesc[2] = value;
			}

			else if("color".equals(this.currentTag))
			{
				// Drops the first character and parses the rest as hex, storing the decimal string
				// under the current theme id: "#ff8000" becomes "16744448".
				value = value.substring(1);
				themeColors.put(this.themeName, String.valueOf(Integer.parseInt(value,16)));
			}
			else if("url".equals(this.currentTag))
				themeUrls.put(this.themeName, value);
		}
	}

	private void copyDefaultColors()
	{
		this.themeColors = new Hashtable();

		Enumeration e = AppController.getInstance().resourceMap.keys();
		String key;

		while(e.hasMoreElements())
		{
			key = (String)e.nextElement();
			this.themeColors.put(key, AppController.getInstance().resourceMap.get(key));
		}
	}
}
