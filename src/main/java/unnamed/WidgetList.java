/*
 * Shows the user's widgets as a scrollable list of icon, title, subtitle and description rows in a
 * framed panel, with an options menu to launch, add, delete, list and toggle widgets as services.
 * Rows live in two parallel vectors, items and icons, so one index addresses both. Painting keeps
 * scroll state in firstIndex, lastIndex, overflow and overflowScroll, which the key handlers read
 * and change between paints. When inactive, the screen collapses to a 40 by 40 icon at the app's
 * next layout slot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WidgetList extends MenuScreen {
	
	public AppController controller;

	/**
	 * Set from items.size() during each paint, so key handlers see the count as of the last paint.
	 */
	public int itemCount;

	public int selectedIndex;

	public Image frameImage;
	public Image frameBottom;
	public int fontHeight = Theme.monospaceFont.getHeight();

	public String currentTitle = "";
	public int iconX;
	/**
	 * Index of the first row painted; lastIndex is the last row that fit in the latest paint.
	 */
	public int firstIndex;
	public int lastIndex;
	public Vector items;
	public Vector icons;
	public Image defaultIcon;
	public Image currentIcon;
	public int iconGap = 5;
	public int textX;
	public int rowX;
	/**
	 * Pixel offset added to row positions while a single selected row does not fit the view; it
	 * moves in steps of one monospace line.
	 */
	public int overflowScroll = 0;
	public boolean overflow = false;

	public WidgetList(int x, int y, int width, int height) {
		super(x, y, width, height);

		controller = AppController.getInstance();

		iconX = left + (this.width * 10 / 100);

		items = new Vector();
		icons = new Vector();

		rootMenu = new NodeList(0, 0);
		currentMenu = rootMenu;

		loadImages();
		onMenuClosed();

	}

	public final void onMenuClosed() {
	}

	private void loadImages() {
		frameImage = ImageCache.getInstance().loadImage("frameImage");
		frameBottom = ImageCache.getInstance().loadImage("framebottom");
		defaultIcon = ImageCache.getInstance().loadImage("/image/theme/verTheme/toggleMenu.png");
	}

	public final void onShow() {
		// While the options menu is open this key activates the menu entry; otherwise it opens the
		// selected widget and hides this screen.
		if (inSubmenu) {
			activateSelected();
		} else if (itemCount > 0) {
			controller.openWidget(getItem(selectedIndex).id);
			this.dismiss();
		}
	}

	public final void onHide() {
		if (inSubmenu) {
			activateSelected();
			return;
		}
		// the fourth menu entry toggles the service state of the selected widget
		MenuItem serviceItem = rootMenu.getItem(3);
		// With no widgets the toggle is only disabled. The labels set here are the exact commands
		// onItemChosen matches.
		if (items.size() > 0) {
			WidgetInfo item = (WidgetInfo) items.elementAt(selectedIndex);
			serviceItem.enabled = true;
			if (item.enabled) {
				serviceItem.label = "unservice";
				serviceItem.name = "Jangan jadikan servis";
			} else {
				serviceItem.label = "service";
				serviceItem.name = "Jadikan servis";
			}
		} else {
			serviceItem.enabled = false;
		}
		openRoot();
	}

	public final void onSelect() {
		if (inSubmenu) {
			exitMenu();
		} else {
			app.removeScreen(title, true);
			app.focusLast();
		}
	}

	public final void onFire() {
	}

	public final void onUp() {
	}

	/**
	 * Moves the selection up. While the selected row overflows the view it first scrolls the
	 * content back one font line at a time, and once overflowScroll reaches 0 it clears overflow
	 * and recurses once to do the real move.
	 */
	public final void onDown() {
		if (inSubmenu) {
			selectPrevious();
		} else if (selectedIndex > 0) {
			if (overflow) {
				// Each press here brings overflowScroll one monospace line back toward 0, undoing
				// onClear's steps.
				if (overflowScroll < 0) {
					overflowScroll += Theme.monospaceFont.getHeight();
				} else {
					overflow = false;
					onDown();
				}
			} else if (itemCount > 0) {

				selectedIndex--;
				// Moving above the first painted row makes the selection the new first row.
				if (selectedIndex < firstIndex) {
					firstIndex = selectedIndex;
				}
			}

		}
	}

	private int getItemCount() {
		return items.size();
	}

	private WidgetInfo getItem(int i) {
        return (WidgetInfo)items.elementAt(i);
	}

	private void addItem(WidgetInfo item, Image image) {

		if ( image == null) {
			image = defaultIcon;
		}

		icons.addElement(image);
		items.addElement(item);
	}

	public final void removeItem(int index) {
		items.removeElementAt(index);
		icons.removeElementAt(index);
		// Selection returns to 0 so it cannot point past the shortened vectors.
		selectedIndex = 0;
	}

	public final void onClear() {
		if (inSubmenu) {
			selectNext();
		} else if (overflow) {
			overflowScroll -= Theme.monospaceFont.getHeight();
		} else if (selectedIndex < itemCount - 1) {
			selectedIndex++;
		}
	}

	public final void onKey(int i) {
	}

	public final void onLeft() {
		this.active = false;
		defaultIcon = null;
	}

	public final void onRight() {
	}

	public final void onMenuKey() {
		// Expands to the screen size less 10 pixels, capped at 230 by 310, and centres the panel.
		// A 176x208 screen gives 166x198 at (5, 5).
		int maxWidth = app.screenWidth - 10;
		int maxHeight = app.screenHeight - 10;
		if (maxWidth > 230)
			maxWidth = 230;
		if (maxHeight > 310)
			maxHeight = 310;
		setSize(maxWidth, maxHeight);
		setPosition((app.screenWidth - width) / 2, (app.screenHeight - height)/2);
	}

	public final void onBack() {
		setSize(40, 40);
		// scrollOffset and pendingScroll carry the collapsed position, taken from the app's layout
		// cursor.
		scrollOffset = app.layoutX;
		pendingScroll = app.layoutY;
		setPosition(scrollOffset, pendingScroll);
	}

	public final void onItemChosen(MenuItem item) {
		String cmd;
		exitMenu();
		cmd = item.label;
		if (cmd.equals("close")) {
			app.removeScreen(title, true);
			app.focusLast();
		} else if (cmd.equals("launch")) {
			onShow();
		} else if (cmd.equals("add")) {
			app.removeScreen(title, true);
			controller.showAddWidget();
		} else if (cmd.equals("delete")) {
			if (getItemCount() > 0) {
				controller.showProgressMessage("Menghapus Tambahan");
	            WidgetInfo i = getItem(selectedIndex);
				// Removal goes through the controller with both index and id, and the menu is
				// refreshed afterwards.
				controller.removeWidget(selectedIndex, i.id);
				controller.refreshMenu(true);
				controller.showProgress();
			}
		}
		else if (cmd.equals("service")) {
			if (getItemCount() > 0) {
	            WidgetInfo i = (WidgetInfo)items.elementAt(selectedIndex);
				// The flag is set on the WidgetInfo held in the vector, and then the menu is
				// refreshed and all widget infos are saved.
				i.enabled = true;
				AppController.getInstance().refreshMenu(true);
				AppController.getInstance().saveWidgetInfos();
			}
		}
		else if (cmd.equals("unservice")) {
			if (getItemCount() > 0) {
	            WidgetInfo i = (WidgetInfo)items.elementAt(selectedIndex);
				i.enabled = false;
				AppController.getInstance().refreshMenu(true);
				AppController.getInstance().saveWidgetInfos();
			}
		}
		else if (cmd.equals("list")) {
			controller.session.send("WIDGET|LIST|");
		}
	}

	public final void paintIfDirty(Graphics g) {

		try {
			super.paintIfDirty(g);

			if (this.isActive()) {

				iconX = left + (width * 5 / 100);

				int frameBottomHeight = 5;
				if (frameBottom != null) {
					frameBottomHeight = frameBottom.getHeight();
				}

				// The clip leaves out the bottom frame strip (5 pixels when frameBottom is
				// missing), so rows never paint over it.
				g.setClip(left, top, width, height - frameBottomHeight );
				g.drawImage(frameImage, left, top, Graphics.LEFT | Graphics.TOP);

				// The title band is the top 21% of the height. The background image is
				// right-aligned 15 pixels in and centred vertically in the band, and the subtitle
				// is centred beside the icon column.
				int topFillHeight = (height * 21) / 100;

                g.drawImage(background, left + width - background.getWidth() - 15 , top + (topFillHeight - background.getHeight())/2, Graphics.LEFT | Graphics.TOP);

				g.setFont(Theme.largePlainFont);
				g.setColor(theme.getInt("FORM_TITLE_TEXT"));
				g.drawString(subtitle, iconX + 5, top + (topFillHeight - g.getFont().getHeight()) / 2, Graphics.LEFT | Graphics.TOP);

				g.setFont(Theme.monospaceFont);

				rowX = iconX;
				lastIndex =  firstIndex;
				itemCount = getItemCount();

				if (itemCount > 0) {
					paintItems(g);
				}

				g.setClip(0, 0, app.screenWidth, app.screenHeight);
				// The separate bottom piece is drawn only when the frame image is taller than the
				// panel and would be cut off.
				if (frameImage.getHeight() > height) {
					g.drawImage(frameBottom, left, top + height - frameBottomHeight, Graphics.LEFT | Graphics.TOP);
				}

				if (inSubmenu) {
					drawMenu(g, left + 2, null);
				}

			} else {
				// Collapsed: takes the current layout slot, advances the cursor for the next
				// collapsed screen, shrinks to 40x40 and draws the background 8 pixels in.
				scrollOffset = app.layoutX;
				pendingScroll = app.layoutY;
				setPosition(scrollOffset, pendingScroll);
				app.advanceLayout();
				setSize(40, 40);
				g.drawImage(background, left + 8, top + 8, Graphics.LEFT | Graphics.TOP);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorStore
					.setErrorMessage("Error Setting up Canvas in WidgetList "
							+ e.toString());

		}
	}

	private void dismiss() {
		app.removeScreen(title, true);
	}

	private void paintItems(Graphics g) {

		// Rows start 20% of the height below top. The clip also leaves room for the scrollbar on
		// the right.
		int line = top + (height * 20) / 100;

		int frameWidth = width - 7 - (width * 4) / 100;
		int frameHeight = height - ((height * 22) / 100);

		g.setClip(left , line, frameWidth - 3, frameHeight - 4);

		g.setFont(Theme.smallBoldFont);

		int normalLabelHeight;
		int fontHeight = g.getFont().getHeight();
        if (fontHeight > 13) {
            normalLabelHeight = fontHeight;
        }
        else {
            normalLabelHeight = 13;
        }
		// Row height is the larger of 13 and the small bold font height, plus three monospace
		// lines. With fonts of 12 and 10 pixels this gives 13 + 30 = 43.
		int rowheight = normalLabelHeight + this.fontHeight * 3;
        itemCount = getItemCount();

		currentIcon = getIcon(0);
		if (rowheight < currentIcon.getHeight()) {
			if (currentIcon.getHeight() < 30) {
				rowheight = currentIcon.getHeight();
			}
		}

		if (itemCount > 0) {

	        WidgetInfo item;

			int yPos = line + overflowScroll;
			rips:
			for (int i = firstIndex; i < itemCount; i++) {
                item = (WidgetInfo)items.elementAt(i);
				currentTitle =  (item.title);

				if (selectedIndex == i) {
					if (yPos + (1 * rowheight) > top + height) {

						if (firstIndex != selectedIndex) {
							// scroll down one row and restart painting from the new first row
							yPos = line + overflowScroll;
							// Setting i to the old firstIndex before incrementing firstIndex lets
							// the loop's i++ land on the new first row. With firstIndex 2, both
							// end at 3.
							i = firstIndex;
							firstIndex++;
							continue rips;
						} else {
							// A selected row that is already first and still does not fit cannot
							// scroll further by rows, so this flag hands the up and down keys to
							// overflowScroll.
							overflow = true;
						}

					} else {
						overflow = false;
						overflowScroll = 0;

					}
				}

				int normalYPos = yPos ;

				int rowh = 1 * rowheight;

				if (selectedIndex == i) {
					ImageUtil.drawBorder(rowX, normalYPos, width, rowh, theme.getInt("HIGHLIGHT_GRAD1"), theme.getInt("HIGHLIGHT_GRAD2"), 5, g);
				}

				Image icon = getIcon(i);

				int iconYPos = normalYPos;

				Image img;
				if ((img = icon) != null) {
                    if (img.getWidth() > 10 * 3) {
                        img = this.defaultIcon;
                    }

					 g.drawImage(img, iconX + 1, iconYPos + 4, Graphics.LEFT
							| Graphics.TOP);

					 textX = rowX + img.getWidth() + iconGap;
				}
				else {
					 g.drawImage(defaultIcon, iconX + 1, iconYPos + 4, Graphics.LEFT
								| Graphics.TOP);

					 textX = rowX + defaultIcon.getWidth() + iconGap;
				}

				g.setFont(Theme.mediumBoldFont);
				g.setColor(theme.getInt("WID_TITLE"));
				g.drawString(currentTitle, textX, yPos, Graphics.LEFT | Graphics.TOP);
				g.setColor(theme.getInt("WID_DESC"));

				if (item.subtitle != null) {
					// Each extra line moves down by the current font's height: medium bold after
					// the title, monospace after the subtitle.
					yPos =yPos + g.getFont().getHeight();
					g.setFont(Theme.monospaceFont);
					g.drawString(item.subtitle, textX + 3, yPos, Graphics.LEFT | Graphics.TOP);
				}

				if (item.description != null) {
					yPos =yPos + g.getFont().getHeight();
					g.setFont(Theme.monospaceFont);
					g.drawString(item.description, textX + 3, yPos, Graphics.LEFT | Graphics.TOP);
				}

				yPos = (normalYPos )+  rowheight;
				lastIndex = i;
				// Painting stops after the first row whose successor would start below the panel.
				if (yPos > top + height) {
					break;
				}
			}

				// A selection beyond the painted rows advances firstIndex by the gap plus one, so
				// the next paint moves toward it. With rows 0 to 4 painted and selection 6,
				// firstIndex becomes 3.
				if (selectedIndex > lastIndex) {
					int movedDistance = selectedIndex - lastIndex;
					lastIndex = lastIndex + movedDistance;
					firstIndex = firstIndex + movedDistance + 1;
				}

				int slideFrameWidth = 7;
                g.setClip(0, 0, app.screenWidth, app.screenHeight);

				int slideFrameHeight = frameHeight - 3;

				// Thumb position and size scale with the track: a 200-pixel track, 5 items and
				// selection 2 give a thumb at 80 pixels, 40 tall.
				int slideHeight = (selectedIndex * slideFrameHeight) / itemCount;

				int slideY = slideHeight;
				slideHeight = slideFrameHeight / itemCount;

				int slideX;
				int trackY = line;
				slideX = left + width - slideFrameWidth - ((width * 4) / 100);

				g.setColor(theme.getInt("SCROLLBAR_FILL"));
				g.fillRect(slideX, trackY, slideFrameWidth, slideFrameHeight);

				if (itemCount > 1) {
					ImageUtil.drawBorder(slideX, trackY + slideY, slideFrameWidth, slideHeight, theme
							.getInt("SCROLLBAR_FILL_GRAD1"), theme
							.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
				}
		}

	}

	private Image getIcon(int i) {
		return (Image) icons.elementAt(i);
	}

    /**
     * Rebuilds both vectors from AppController.widgetInfos, loading each icon from its iconPath
     * through ImageCache. Entries with no path or image get defaultIcon in addItem.
     */
    public final void reloadItems() {
    	this.icons.removeAllElements();
    	this.items.removeAllElements();

    	 int count = AppController.getInstance().widgetInfos.size();
         WidgetInfo item = null;

         for (int i = 0; i < count; i++) {
             item = (WidgetInfo) AppController.getInstance().widgetInfos.elementAt(i);
             String fileID = item.iconPath;

             Image img = null;

             if (fileID != null) {
                 img = ImageCache.getInstance().loadImage(fileID);
             }

             this.addItem(item, img);
         }
    	}

}
