package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteTags {

	public static SpriteTags instance;

  public Hashtable byName = new Hashtable();

	/**
	 * A table consisting of (key = group name, value =
	 * ItemList of the group's entries).
	 */
	public Hashtable byGroup = new Hashtable();
	public Vector entries;

	public Vector names;

	public static SpriteTags getInstance() {
		if (instance == null) {
			instance = new SpriteTags();
		}

		return instance;
	}//~ getInstance()

	public SpriteTags() {
		entries = new Vector();
		names = new Vector();
	}//~ SpriteTags()

	/**
	 * Returns null when the index is past the end or the cache has no sprite; a negative index
	 * throws.
	 */
	private Sprite createSprite(int index) {
		Sprite sprite = null;
		if (index < entries.size()) {
			CsvIntPicker info = (CsvIntPicker) entries.elementAt(index);
			String imageName = info.label;
			int frame = info.pickValue();
			sprite = ImageCache.getInstance().getSprite(imageName);
			// set frame
			if (sprite != null) {
				sprite.setFrame(frame);
			}
		}

		return sprite;
	}//~ createSprite(int)

	public final Sprite getSprite(CsvIntPicker info) {
		Sprite sprite = null;
		int index = -1;
		if ((index = entries.indexOf(info)) != -1) {
			sprite = createSprite(index);
		}

		return sprite;
	}//~ getSprite(CsvIntPicker)

	public final void add(String label, String imageParent, String imageName,
		String comment, String group) {
		CsvIntPicker i = new CsvIntPicker();
		i.key = label;
		i.prefix = imageParent;
		i.label = imageName;
		i.valueCsv = comment;
		i.hint = group;
		i.parseValueCsv();

		addEntry(i);
	}//~ add(...)

	/**
	 * The byName bucket and names entry are created even when the entry later turns out to update
	 * an existing one in its group. Only a label new to its group is appended to the bucket and
	 * entries; an existing one is updated in place and the passed object is dropped.
	 */
	public final void addEntry(CsvIntPicker i) {
		boolean newEntry = true;
		ScreenHistory b = (ScreenHistory)byName.get(i.key);
		if (b == null) {
			b = new ScreenHistory();
			byName.put(i.key, b);
			names.addElement(i.key);
		}//~1 if

		// group
		if (i.hint != null) {
			ItemList g = (ItemList)byGroup.get(i.hint);
			if (g == null) {
				g = new ItemList();
				byGroup.put(i.hint, g);
			}//~1 if

			// see if we find an entry with the same name
			// if we do, update it in place.
			int n = g.items.size();
			for (int r = 0; r < n; r++) {
				CsvIntPicker curr = (CsvIntPicker) g.items.elementAt(r);
				if (curr.key.equals(i.key)) {
					curr.prefix = i.prefix;
					curr.label = i.label;
					curr.valueCsv = i.valueCsv;
					curr.parseValueCsv();
					newEntry = false;
					break;
				}//~1 if
			}//~2 for r

			if (newEntry) {
				g.items.addElement(i);
			}//~1 if
		}//~1 if


		// name in the bucket
		if (newEntry) {
			b.screens.addElement(i);
			entries.addElement(i);
		}//~1 if
	}//~ addEntry(CsvIntPicker)

	private final CsvIntPicker entryAt(int i) {
		return ((CsvIntPicker) entries.elementAt(i));
	}//~ entryAt(int)

	public final ScreenHistory getBucket(String label) {
		return ((ScreenHistory)byName.get(label));
	}//~ getBucket(String)

	/**
	 * Removes a group name, and all its associated entries.
	 * @param alias group name to remove
	 */
	 public final boolean remove(String alias) {
		 boolean returnValue = false;

		 ItemList g = (ItemList)byGroup.remove(alias);
		 boolean delete = true;
		 if (g != null) {
			 // remove from entries
			 int n = entries.size();
			 // Decrementing i and n after a removal keeps the next element from being skipped as
			 // the vector shifts down.
			 for (int i = 0; i < n; i++) {
				 CsvIntPicker curr = (CsvIntPicker) entries.elementAt(i);
				 if (alias.equals(curr.hint)) {
					 entries.removeElementAt(i);
					 n--;
					 i--;
				 }//~1 if
			 }//~1 for

			 // remove from bucket
			 n = g.items.size();
			 for (int i = 0; i < n; i++) {
				 CsvIntPicker curr = (CsvIntPicker) g.items.elementAt(i);
				 ScreenHistory b = (ScreenHistory)byName.get(curr.key);
				 if (b != null) {
					 int p = b.screens.size();
					 for (int j = 0; j < p; j++) {
						 CsvIntPicker info = (CsvIntPicker) b.screens.elementAt(j);
						 if (curr.hint.equals(info.hint)) {
							 // The bucket's position resets to 0 because removal can shift or
							 // invalidate the current index.
							 b.currentIndex = 0;
							 b.screens.removeElementAt(j);
							 if (b.screens.size() == 0) {
								 byName.remove(curr.key);
							 }//~1 if

							 // Remove from the rms store !!
							 if(delete) {
								 RmsStore.getInstance().deleteRecord("FileSystem",curr.label);
								 delete = false;
							 }

							 break;
						 }//~1 if
					 }
				 }//~1 if

			 }//~1 for i

			 returnValue = true;
		 }//~1 if

		 return returnValue;
	 }//~ remove(String)


	/**
	 * A group was changed externally ... point each name's
	 * bucket at the entry of that group.
	 */
	public final void refreshIndex(String alias) {

		ItemList g = (ItemList)byGroup.get(alias);
		if (g != null) {
			int n = g.items.size();
			for (int i = 0; i < n; i++) {
				CsvIntPicker curr = (CsvIntPicker) g.items.elementAt(i);
				ScreenHistory b = (ScreenHistory)byName.get(curr.key);
				if (b != null) {
					int p = b.screens.size();
					for (int j = 0; j < p; j++) {
						CsvIntPicker info = (CsvIntPicker) b.screens.elementAt(j);
						if (curr.hint.equals(info.hint)) {
							if (b.screens.size() != 0) {
								b.currentIndex = j;
							}//~1 if

							break;
						}//~1 if
					}
				}//~1 if

			}//~1 for i
		}//~1 if
	}//~ refreshIndex(String)

	/**
	* Searches for any name in the sprite list and
	* replaces it with ' <SNNN} ', NNN being the zero
	* padded index of the name's current entry, so it
	* can later be drawn as a sprite.
	*/
	public final String replaceNamesWithTags(String str) {
		int n = names.size();
		for (int i = 0; i < n; i++) {
			String currName = (String) names.elementAt(i);
			ScreenHistory b = (ScreenHistory)byName.get(currName);
			if (b != null) {
				CsvIntPicker info = b.currentScreen();
				int index = entries.indexOf(info);
				if (index != -1) {
					String result = Integer.toString(index);
					String prefix = "";
					if (index < 10) {
						prefix = "00";
					} else {
						if (index < 100) {
							prefix = "0";
						}//~1 if
					}//~1 if

					result = prefix + result;
					String compareStr = currName.toLowerCase();
					// replace with just appropriate
					int q = str.toLowerCase().indexOf(compareStr);
					while (q != -1) {
						int endq = compareStr.length();
						String s1 = str.substring(0, q);
						s1 = s1 + " <S" + result + "} ";
						s1 = s1 + str.substring(q+endq);
						str = s1;
						// Searching again from q+7 skips past the inserted tag so its own text is
						// not matched; names are matched case-insensitively.
						q = str.toLowerCase().indexOf(compareStr, q+7);
					}//~1 while
				}//~1 if

			}//~1 if

		}//~1 for
		return str;
	}//~ replaceNamesWithTags(String)

	/**
	* Expands tagged strings into 'names' according
	* to the location of their current sprite.
	*/
	public final String expandTags(String str) {
		// <S2}
		int qPos1 = str.indexOf("<S");
		int qPos2 = -1;

		while (qPos1 != -1) {
			qPos2 = str.indexOf("}", qPos1);
			if (qPos2 != -1) {
				// within depth
				if (!(qPos2 > qPos1+5)) {
					String number = str.substring(qPos1+2, qPos2);
					int index = 0;
					try {
						// A non-numeric tag falls back to index 0.
						index = Integer.parseInt(number);
					} catch (Exception ex) {}

					// get current name at index
					CsvIntPicker info =
						this.entryAt(index);
					String s1 = str.substring(0, qPos1).trim();
					s1 = s1 + info.key;
					// The rest follows the '}'. Trimming both sides removes the spaces
					// replaceNamesWithTags placed around the tag.
					s1 = s1 + str.substring(qPos2+1).trim();

					str = s1;
					qPos1 = str.indexOf("<S");
				} else {
					qPos1 = str.indexOf("<S", qPos1+2);
				}//~3 if
			} else {
			  // no matching '}', ... keep going
				qPos1 = str.indexOf("<S", qPos1+2);
			}//~2 if
		}//~1 while

		return str;
	}//~ expandTags(String)

	public static void drawTagged(String msg, int x, int y, Graphics g) {

		int qPos1 = msg.indexOf("<S");
		int qPos2 = -1;
		int currOffset = x;

		while (qPos1 != -1) {
			// try and find matching '}'
			qPos2 = msg.indexOf("}", qPos1);
			if (qPos2 != -1) {
				// within depth
				if (!(qPos2 > qPos1+5)) {
					String number = msg.substring(qPos1+2, qPos2);
					// draw current string
					String currStr = msg.substring(0, qPos1);
					g.drawString(currStr, currOffset, y, Graphics.TOP |
						Graphics.LEFT);
					// move to end of printed string
					currOffset +=
						(g.getFont().stringWidth(currStr) + 1);

					int index = 0;
					try {
						index = Integer.parseInt(number);
					} catch (Exception ex) {}
					Sprite sprite =
						SpriteTags.getInstance().createSprite(index);
					if (sprite != null) {
						sprite.getWidth();
						sprite.setPosition(currOffset, y);
						sprite.paint(g);
						// advance past the sprite
						currOffset += (sprite.getWidth() + 1);
					}//~1 if

					// now take off start of string
					// to '}' (plus one for offset
					// and reiterate
					msg = msg.substring(qPos2+1);
					qPos1 = msg.indexOf("<S");
				} else {
					qPos1 = msg.indexOf("<S", qPos1+2);
				}//~3 if
			} else {
			  // no matching '}', ... keep going
				qPos1 = msg.indexOf("<S", qPos1+2);
			}//~2 if

		}//~1 while

		// catch remainder of string and print
		g.drawString(msg, currOffset, y, Graphics.TOP |
			Graphics.LEFT);

	}//~ drawTagged(String, int, int)


	/**
	 * Sort the names in order of descending length,
	 * pushing the longest and shortest remaining names
	 * to the two ends on each pass.
	 */
	 public final void sortNames() {
		 Vector store = names;
		 int minIndex = -1;
		 int maxIndex = -1;
		 // we start at both extremes
		 int i = 0;
		 int j = store.size()-1;
		 while (i < j) {
			 // carry on forward last position
			 minIndex = i;
			 maxIndex = i;
			 // assume first is min and max length
			 String minStr = (String) store.elementAt(minIndex);
			 String maxStr = (String) store.elementAt(maxIndex);
			 // compare all the elements for min/max size
			 int n = j+1;
			 for (int k = i+1; k < n; k++) {
				 minStr = (String) store.elementAt(minIndex);
				 maxStr = (String) store.elementAt(maxIndex);
				 // check against min/max
				 String currStr = (String) store.elementAt(k);
				 // minIndex here tracks the longest string, and maxIndex the shortest.
				 if (currStr.length() > minStr.length()) {
					 minIndex = k;
				 }//~1 if
				 if (currStr.length() < maxStr.length()) {
					 maxIndex = k;
				 }//~1 if
			 }//~1 for n

			 // swap them to outside ranges
			 minStr = (String) store.elementAt(minIndex);
			 Object temp = store.elementAt(i);
			 store.setElementAt(temp, minIndex);
			 store.setElementAt(minStr, i);

			 // if the shortest was at i, it has just been moved to minIndex
			 if (maxIndex == i) {
				 maxStr = (String) store.elementAt(minIndex);
				 temp = store.elementAt(j);
				 store.setElementAt(temp, minIndex);
				 store.setElementAt(maxStr, j);
			 } else {
				 maxStr = (String) store.elementAt(maxIndex);
				 temp = store.elementAt(j);
				 store.setElementAt(temp, maxIndex);
				 store.setElementAt(maxStr, j);
			 }//~1 if

			 i++;
			 j--;

		 }

	 }//~ sortNames()



}//~ SpriteTags
