/*
 * Reads an XML screen description event by event and turns it into ListItem pages and
 * AttributeTable objects registered with the shared CommandRouter. The in* flags record which
 * sections are open, while currentPage, currentObject and currentTag carry state between the
 * start-tag, text and end-tag handlers: start tags create pages and elements, text fills their
 * fields, and end tags file them under their ids. Pages are registered on </page>, instances go
 * into the router's cache on </instance>, and the first page id seen becomes the router's current
 * key.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class ScreenParser {
	/**
	 * The event loop continues only while this is true; parse sets it on entry.
	 */
	public boolean parsing;
	public String firstPageId;
	public CommandRouter app;
	
	public ListItem currentPage;
	public AttributeTable currentObject;
	
	/**
	 * Name of the most recent start tag; end tags leave it unchanged, so text after a nested end
	 * tag is still matched against that inner tag.
	 */
	public String currentTag;
	
	public boolean inObjects; //<objects>
	public boolean inView; //<view>
	public boolean inKeyAction; //<keyaction>
	public boolean inContent; //<content>
	public boolean inListing; //<listing>
	public boolean inVars; //<vars>
	public boolean inForm;
	public boolean inMenu;
	
	public ScreenParser() {
		app = CommandRouter.getInstance();
		inObjects = false; inView = false; inKeyAction = false;
		inContent = false; inListing = false; inVars = false; inForm = false;
	}
	
	public final void parse(final XmlParser p) throws NestedException, IOException {
		this.parsing = true;
		this.firstPageId = null;
		
		// Event types: 1 end of document, 2 start tag, 3 end tag, 4 text
		for(int eventType = p.eventType; eventType != XmlPullParser.END_DOCUMENT && this.parsing; eventType = p.next()) {
			if(eventType == XmlPullParser.START_TAG) {
				final int attributeCount = p.getAttributeCount();
				// Stays null when the tag has no attributes, so the handlers check it before use.
				Hashtable attributeTable = null;
				if(attributeCount > 0) {
					attributeTable = new Hashtable();
					for(int i = 0; i < attributeCount; ++i) {
						attributeTable.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
				}
				
				this.handleStartTag(p, attributeTable);
			} else if(eventType == XmlPullParser.END_TAG) {
				this.handleEndTag(p);
			} else if(eventType == XmlPullParser.TEXT) {
				this.handleText(p);
			}
		}
		
		// Only a page carrying an id sets firstPageId, and only the first such page does.
		if(firstPageId != null) {
			app.currentKey = firstPageId;
		}
	}
	
	private void handleStartTag(final XmlParser parser, final Hashtable attributeTable) throws IOException, NestedException {
		currentTag = parser.getName();
		
		if(currentTag.equals("ysp")) {
			// The title is taken from the tag's first attribute, whatever its name.
			final String value = parser.getAttributeValue(0);
			this.app.title = value;
		}
		
		
		if(this.currentTag.equals("objects")) { //<objects>
			this.inObjects = true;
		} else if(this.currentTag.equals("view")) { //<view>
			this.inView = true;
		}
		
		//In Tag <objects>
		if(this.inObjects) {
			if(this.currentTag.equals("instance")) { //<instance>
				if(attributeTable != null) {
					// An instance without attributes creates no object, so its vars go into the
					// previous currentObject.
					currentObject = new AttributeTable();
					currentObject.title = (String) attributeTable.get("id");
					currentObject.body = (String) attributeTable.get("objType");
				}
			} else if(this.currentTag.equals("vars")) { //<vars>
				this.inVars = true;
			}
		}
		
		//In Tag <view>
		if(this.inView) {
			if(this.currentTag.equals("page")) { //<page>

				currentPage  = new ListItem();
				if(attributeTable != null) {
					currentPage.title = (String) attributeTable.get("id");
					
					if(firstPageId == null) {
						firstPageId = currentPage.title;
					}
					
					//Check onload
					if(attributeTable.containsKey("onload")) {
						// The onload value is kept in key, with selected marking that the page has
						// one.
						this.currentPage.key = (String) attributeTable.get("onload");
						this.currentPage.selected = true;
					}
				}
			} else if(this.currentTag.equals("keyaction")) { //<keyaction>
				this.inKeyAction = true;
			}
			
			// inContent is set only after the <content> tag itself is handled, so every later
			// start tag inside it becomes an element whose body is the tag name.
			if(this.inContent) { //<content>
				this.currentObject = new AttributeTable();
				this.currentObject.body = this.currentTag;
				if(attributeTable != null) {
					for(int count = attributeTable.size(), i = 0; i < count; ++i) {
						this.currentObject.setValue(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				}
					
				// A form or listing element is added to the page before its flag is set, so it is
				// the page's last child, and elements nested in it are appended to its formObjects
				// or listObjects vector instead of the page.
				if(this.inForm) { //<form>
					final int childCount = currentPage.children.size();
					final AttributeTable childTagObject = (AttributeTable) currentPage.children.elementAt(childCount - 1);
					
					Vector vector = (Vector) childTagObject.values.get("formObjects");
					if(vector == null) {
						vector = new Vector();
						childTagObject.values.put("formObjects", vector);
					}
					
					vector.addElement(this.currentObject);
				} else if(inListing) { //<listing>
					int childCount = currentPage.children.size();
					AttributeTable childTagObject = (AttributeTable) currentPage.children.elementAt(childCount - 1);
					
					Vector vector = (Vector) childTagObject.values.get("listObjects");
					if(vector == null) {
						vector = new Vector();
						childTagObject.values.put("listObjects", vector);
					}
					
					vector.addElement(this.currentObject);
				} else {
					this.currentPage.addChild(this.currentObject);
				}
				
				//Start Form & Listing
				if(this.currentTag.equals("form")) { //<form>
					this.inForm = true;
				}
				if(this.currentTag.equals("listing")) { //<listing>
					this.inListing = true;
				}
			} else if(this.inMenu) {
				this.currentObject = new AttributeTable();
				this.currentObject.body = this.currentTag;

				currentPage.entries.addElement(currentObject);
			}
			
			if(this.currentTag.equals("menu")) {
				this.inMenu = true;
				final AttributeTable menuTable = new AttributeTable();
				if(attributeTable != null) {
					final Enumeration keys = attributeTable.keys();
					
					while(keys.hasMoreElements()) {
						final String key = (String) keys.nextElement();
						final String value = (String) attributeTable.get(key);
						menuTable.values.put(key, value);
					}

				}
				
				// The entry check above runs before inMenu is set, so the menu tag itself is not
				// an entry; its attributes go into the page owner table.
				this.currentPage.owner = menuTable;
			}
			
			if(this.currentTag.equals("content")) { //<content>
				this.inContent = true;
			}
		}
	}
	
	private void handleEndTag(final XmlParser parser) throws NestedException, IOException {
		final String tagName = parser.getName();
		
		// The section flags are cleared first, so a </view> or </objects> tag is not handled by
		// its own section below.
		if(tagName.equals("view")) { //</view>
			this.inView = false;
		} else if(tagName.equals("objects")) { //</objects>
			this.inObjects = false;
		}
		
		//In <view>
		if(this.inView) {
			if(tagName.equals("page")) { //</page>
				//Register ListItem
				app.register(currentPage.title, currentPage);
			} else if(tagName.equals("content")) { //</content>
				this.inContent = false;
			} else if(tagName.equals("keyaction")) { //</keyaction>
				this.inKeyAction = false;
			} else if(tagName.equals("menu")) { //</menu>
				this.inMenu = false;
			}
			
			//In <content>
			if(inContent) {
				final int childCount = currentPage.children.size();
				
				if(this.currentObject == null) {
					currentObject = (AttributeTable) this.currentPage.children.elementAt(childCount - 1);
				}
				
				//Register the element under its id
				final String id;
				if(childCount > 0 && (id = (String) this.currentObject.values.get("id")) != null) {
					this.currentObject.title = id;
					currentPage.attributes.put(id, currentObject);
				}
				
				if(tagName.equals("form")) { //</form>
					this.inForm = false;
				} else if(tagName.equals("listing")) { //</listing>
					this.inListing = false;
				}
				
				this.currentObject = null;
			}
		}
		
		//In <objects>
		if(this.inObjects) {
			// A finished instance goes into the router's cache under its id, and handling stops
			// there.
			if(tagName.equals("instance")) { //</instance>
				this.app.cache.put(this.currentObject.title, this.currentObject);
				return;
			} else if(tagName.equals("vars")) { //</vars>
				this.inVars = false;
			}
		}
		
	}

	private void handleText(final XmlParser parser) {
		String text;
		// Whitespace-only text is ignored.
		if((text = parser.getText()).trim().length() != 0 && !text.trim().equals("\n")) {
			if(this.inView) {
				if(this.inContent) { //<content>
					final int size = currentPage.children.size();
					// Text inside content becomes the value of the open element, or of the page's
					// last child.
					if(this.currentObject == null && size > 0) {
						currentObject = (AttributeTable) this.currentPage.children.elementAt(size - 1);
					}
					if(size > 0) {
						this.currentObject.setValue("value", text);
					}
				}
				
				if(inKeyAction) { //<keyaction>
					if(this.currentTag.equals("keyup")) { //<keyup>
						this.currentPage.footer = text;
					} else if(this.currentTag.equals("keydown")) { //<keydown>
						this.currentPage.description = text;
					} else if(this.currentTag.equals("keyright")) { //<keyright>
						this.currentPage.url = text;
					} else if(this.currentTag.equals("keyfire")) { //<keyfire>
						this.currentPage.label = text;
					} else if(this.currentTag.equals("keyleft")) { //<keyleft>
						this.currentPage.imageUrl = text;
					} else if(this.currentTag.equals("keyrightsoft")) { //<keyrightsoft>
					} else if(this.currentTag.equals("keyleftsoft")) { //<keyleftsoft>
						this.currentPage.hint = text;
					}
				}
				
				if(this.currentTag.equals("background")) { //<background>
					this.currentPage.subtitle = text;
				} else if(this.currentTag.equals("template")) { //<template>
					this.currentPage.iconPath = text;
				} else if(this.inMenu && this.currentObject.body.equals("menuitem")) { //<menuitem>
					this.currentObject.setText("value", text);
				}
			}
			
			// Inside objects, text under vars is stored in the current object's values keyed by
			// the tag name, and the return keeps the instant check below from running.
			if(this.inObjects){
				if(this.inVars) { //<vars>
					this.currentObject.values.put(this.currentTag, text);
				}
				return;
			} else if(this.currentTag.equals("instant")) { //<instant>
				app.pendingFile = text;
			}
		}
	}
}
