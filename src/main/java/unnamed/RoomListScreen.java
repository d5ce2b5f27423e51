/*
 * Shows chat rooms as one scrolling list: bookmarked rooms from AppController come first, then
 * roomItems, a collapsible heading followed by MessageManager's group order. One selectedIndex
 * runs across both sections, and a collapsed heading counts as a single row, so painting, key
 * handling and menu commands all repeat the same offset arithmetic. The headings that arithmetic
 * checks are recorded only while painting. When not active the screen paints as a 40 by 40 icon at
 * the app's layout position; onMenuKey resizes and centres it as a full panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoomListScreen extends MenuScreen {
	public Vector roomItems;
	/**
	 * Row number across both sections: a bookmark row is used as is, and a later row is reduced by
	 * the bookmark count (1 when that section is collapsed) to index roomItems.
	 */
	public int selectedIndex;
	public int itemHeight;
	public int titleX;
	/**
	 * Pixel offset added to every row's y; paintRoomList moves it one itemHeight at a time to keep
	 * the selection in view.
	 */
	public int listScroll;
	public AppController chatController;
	public ChatClient navigator;
	public Image highlightItemImage;
	public Image frameTopImage;
	public Image frameBottomImage;
	/**
	 * Headings found among the bookmark rows and in roomItems; both are set only in paintRoomList,
	 * so they stay null until a paint has drawn them, and no section counts as collapsed before
	 * that.
	 */
	public EmptyMenuItem currentTreeNode;
	public EmptyMenuItem lastTreeNode;
	public int bookmarkIconX;
	public int frameBottomHeight = 5;
	public Image normalItemImage;
	public Image bookmarkIcon;
	public Image treeBarImage;
	public short loopIndex;
	
	public RoomListScreen(int x, int y, int width, int height) {
		super(x, y, width, height);
		this.init();
		// Bookmark icons sit 22% of the width in from the right edge; for x 0 and width 200 that
		// is 0 + 200 - 44 = 156.
		this.bookmarkIconX = x + width - width * 22 / 100;
	}
	
	public final void onBlur() {
		super.onBlur();
	}
	
	public final void paintIfDirty(final Graphics g) {
		super.paintIfDirty(g);
		int roomCount = chatController.bookmarkRooms.size();
		int totalCount = roomCount + roomItems.size();
		if(this.isActive()) {
			this.titleX = this.left + this.width * 5 / 100;
			final int clipH = this.height;
			
			if(this.frameBottomImage != null) {
				this.frameBottomHeight = frameBottomImage.getHeight();
			}
			
			// Clipping off the bottom band keeps the title and list from overdrawing the bottom
			// frame, which is drawn last.
			g.setClip(this.left, this.top, this.width, clipH - this.frameBottomHeight);
			if(this.frameTopImage != null) {
				g.drawImage(this.frameTopImage, this.left, this.top, 20);
			}
			
			// The title band is 21% of the height; with height 304 it is 63 pixels, and a 20-pixel
			// font is drawn 21 pixels below the top to centre it.
			final int titleHeight = this.height * 21 / 100;
			g.drawImage(this.background, this.left + this.width - this.background.getWidth() - 15, this.top + (titleHeight - this.background.getHeight()) / 2, 20);
			g.setFont(Theme.largePlainFont);
			g.setColor(theme.getInt("FORM_TITLE_TEXT"));
			g.drawString(this.subtitle, this.titleX + 5, this.top + (titleHeight - g.getFont().getHeight()) / 2, 20);
			if(totalCount > 0) {
				//Scroll
				g.setClip(this.left, this.top,
						this.width - this.width * 5 / 100,
						clipH - this.frameBottomHeight - this.height * 2 / 100);
				// The list clip also leaves 5% of the width on the right and a further 2% of the
				// height above the bottom band; the submenu below is drawn inside the same clip,
				// over the list.
				this.paintRoomList(g);
				
				if(inSubmenu) {
					this.drawMenu(g, left, null);
				}
			}
			//Force Clear
			g.setClip(0, 0, app.screenWidth, app.screenHeight);
			if(this.frameBottomImage != null) {
				g.drawImage(this.frameBottomImage, left, top + this.height - this.frameBottomHeight, 20);
			}
		} else {
			// Inactive: the screen moves to the app's current layout slot, calls advanceLayout and
			// paints only its background as a 40 by 40 icon.
			scrollOffset = app.layoutX;
			pendingScroll = app.layoutY;
			setPosition(scrollOffset, pendingScroll);
			
			app.advanceLayout();
			setSize(40, 40);
			g.drawImage(this.background, left + 8, top + 8, 20);
		}
		
		this.onBlur();
	}
	
	public final void onFire() {
		if(inSubmenu) {
			this.leaveSelected();
		}
	}
	
	public final void onUp() {
		if(inSubmenu) {
			this.enterSelected();
		}
	}
 
	/**
	 * Outside a submenu this decrements selectedIndex, stopping at 0; inside one it defers to
	 * selectPrevious.
	 */
	public final void onDown() {
		if(!inSubmenu) {
			if(selectedIndex != 0) {
				--selectedIndex;
			}
		} else {
			selectPrevious();
		}
	}
	
	/**
	 * Moves the selection down, capped at the last row across both lists; a collapsed tree node
	 * counts as one row, as in paintRoomList.
	 */
	public final void onClear() {
		if(!inSubmenu) {
			int size = roomItems.size() + chatController.bookmarkRooms.size();
			if(this.currentTreeNode != null && this.currentTreeNode.highlighted) {
				// With 3 bookmark rows and 5 roomItems the limit is 8 rows; a collapsed bookmark
				// heading makes it 6, and collapsing both headings leaves 2, so selectedIndex
				// stops at 1.
				size -= chatController.bookmarkRooms.size() - 1;
			}
			if(this.lastTreeNode != null && this.lastTreeNode.highlighted) {
				size -= roomItems.size() - 1;
			}
			if(selectedIndex < size - 1) {
				++selectedIndex;
			}
		} else {
			selectNext();
		}
	}
	
	public final void onShow() {
		if(inSubmenu) {
			this.activateSelected();
			return;
		}
		
		int bookmarkSize = this.chatController.bookmarkRooms.size();
		// A collapsed tree node stands for the whole bookmark section
		if(this.currentTreeNode != null && this.currentTreeNode.highlighted) {
			bookmarkSize = 1;
		}
		
		final Object item;
		// With 3 bookmark rows, row 3 is roomItems[0], the heading, and row 4 the first room; with
		// the bookmark section collapsed, rows 3 and 4 map to roomItems[2] and roomItems[3].
		if(selectedIndex > (bookmarkSize - 1)) {
			item = this.roomItems.elementAt(selectedIndex - bookmarkSize);
		} else {
			item = this.chatController.bookmarkRooms.elementAt(selectedIndex);
		}
		
		// A room flagged useListSize, drawn with bookmarkIcon, is selected in the chat screen; any
		// other room is joined by name.
		if(item instanceof ContactGroup) {
			final ContactGroup contactGroup = (ContactGroup) item;
			if(!contactGroup.useListSize) {
				enterRoom(contactGroup.name);
				return;
			}
			selectRoomInChat(contactGroup);
		} else if(item instanceof EmptyMenuItem) {
			final EmptyMenuItem menuItem = (EmptyMenuItem) item;
			// Toggling a heading collapses or expands its section; paintRoomList draws " + "
			// before a collapsed heading.
			menuItem.highlighted = !menuItem.highlighted;
		}
	}
		
	private void enterRoom(final String roomName) {
		this.navigator.joinChat(roomName);
		
		this.chatController.showProgressMessage("memasuki " + roomName);
	}
	
	public final void onHide() {
		if(inSubmenu) {
			this.activateSelected();
			return;
		}
		
		int bookmarkSize = this.chatController.bookmarkRooms.size();
		if(this.currentTreeNode != null && this.currentTreeNode.highlighted) {
			bookmarkSize = 1;
		}
		if(selectedIndex < bookmarkSize) {
			Object row = this.chatController.bookmarkRooms.elementAt(selectedIndex);
			// Root menu item 5 is retargeted for the selected row: unbookmark for a bookmarked
			// room, bookmark for an available room, unavailable for any other row; onItemChosen
			// dispatches on the label set here.
			final MenuItem menuItem = rootMenu.getItem(5);
			if(row instanceof ContactGroup) {
				menuItem.available = true;
				menuItem.label = "unbookmark";
				menuItem.name = "Hapus dari daftar";
			} else {
				menuItem.available = false;
			}

		} else {
			Object row = this.roomItems.elementAt(selectedIndex - bookmarkSize);
			final MenuItem menuItem = rootMenu.getItem(5);
			if(row instanceof ContactGroup) {
				menuItem.available = true;
				menuItem.label = "bookmark";
				menuItem.name = "Simpan room";
			} else {
				menuItem.available = false;
			}
		}
		
		this.openRoot();
	}

	public final void onSelect() {
		if(this.inSubmenu) {
			this.exitMenu();
		} else {
			this.close();
		}
	}
	
	/**
	 * Order matters: itemHeight must be set before onMenuClosed, which sizes the row images from
	 * it; it is twice the small bold font height to hold a name line and a count line.
	 */
	private void init() {
		this.roomItems = new Vector();
		this.itemHeight = Theme.smallBoldFont.getHeight() * 2;
		this.loadRoomList();
		this.selectedIndex = 0;
		this.chatController = AppController.getInstance();
		this.navigator = ChatClient.getInstance();
		this.rootMenu = new NodeList(0, 0);
		this.currentMenu = this.rootMenu;
		this.onMenuClosed();
		this.scrollOffset = app.layoutX;
		this.pendingScroll = app.layoutY;
		
		this.bookmarkIcon = StatsWidget.getStatusIcon(2);
	}
	
	/**
	 * Reloads the frame images and rebuilds the three row images, each 18% narrower than the list
	 * width (capped at 235) and 4 pixels shorter than a row; on a 240-pixel screen the list is 235
	 * wide and the images 193.
	 */
	public final void onMenuClosed() {
		this.loadFrameImages();
		final int width = app.screenWidth - 5;
		final int listWidth = ((width > 235) ? 235 : width);
		this.treeBarImage = ImageUtil.createGradientFrame(listWidth - listWidth * 18 / 100, this.itemHeight - 4, 986895, 11513002);
		this.highlightItemImage = ImageUtil.createGradientFrame(listWidth - listWidth * 18 / 100, this.itemHeight - 4,
				theme.getInt("HIGHLIGHT_GRAD1"), theme.getInt("HIGHLIGHT_GRAD2"));
		this.normalItemImage = ImageUtil.createGradientFrame(listWidth - listWidth * 18 / 100, this.itemHeight - 4,
				theme.getInt("NORMAL_GRAD1"), theme.getInt("NORMAL_GRAD2"));
	}
	
	private void loadFrameImages() {
		this.frameTopImage = ImageCache.getInstance().loadImage("frameImage");
		this.frameBottomImage = ImageCache.getInstance().loadImage("framebottom");
	}
	
	public final void onLeft() {
		this.active = false;
	}

	public final void onRight() {
	}

	public final void onKey(final int n) {
	}
	
	/**
	 * Sizes the panel to the screen width minus 5, capped at 235, and 95% of the height, capped at
	 * 310, then centres it; a 240 by 320 screen gives 235 by 304 at (2, 8), with bookmark icons at
	 * x 186.
	 */
	public final void onMenuKey() {
		final int width = app.screenWidth - 10 + 5;
		final int height = app.screenHeight * 95 / 100 ;
		
		final int w = ((width > 235) ? 235 : width); //Max Width
		final int h = ((height > 310) ? 310 : height); //Max Height
		
		this.setSize(w, h);
		final int x = (app.screenWidth - w) / 2;
		this.setPosition(x, (app.screenHeight - h) / 2);
		this.bookmarkIconX = x + w - w * 22 / 100;
	}
	
	public final void onBack() {
		scrollOffset = app.layoutX;
		pendingScroll = app.layoutY;
		this.setPosition(this.scrollOffset, this.pendingScroll);
		this.setSize(40, 40);
	}
	
	/**
	 * Rebuilt from scratch each call; the heading is inserted after copying, so groupOrder element
	 * i ends up at roomItems index i + 1.
	 */
	public final void loadRoomList() {
		this.roomItems = new Vector();
		final int size = MessageManager.getInstance().groupOrder.size();
		this.loopIndex = 0;
		while(this.loopIndex < size) {
			this.roomItems.addElement(MessageManager.getInstance().groupOrder.elementAt(this.loopIndex));
			++this.loopIndex;
		}
		
		//Tree node heading the available rooms
		final EmptyMenuItem menuItem = new EmptyMenuItem();
		menuItem.setText("Room tersedia");
		roomItems.insertElementAt(menuItem, 0);
	}
	
	private void paintRoomList(final Graphics g) {
		// Rows start 20% of the height below the top, and clipH is the remaining 80% available to
		// them.
		final int baseY = this.top + this.height * 20 / 100;
		final int clipH = this.height - this.height * 20 / 100;
		// The scroll moves one row per paint: with top 0, height 300, itemHeight 30 and listScroll
		// 0, baseY is 60, and selecting row 8 gives 60 + 240 + 30 = 330 > 300, so listScroll
		// becomes -30.
		if(baseY + listScroll + itemHeight * selectedIndex + itemHeight > this.height) {
			listScroll -= itemHeight;
		} else if(baseY + listScroll + itemHeight * selectedIndex < baseY) {
			listScroll += itemHeight;
		}
		
		final int baseX = this.left + this.width * 4 / 100;
		int size = chatController.bookmarkRooms.size();
		this.loopIndex = 0;
		// The bound size can drop to 1 inside the loop when a collapsed heading is met, which ends
		// this section and shifts the second one up.
		while(this.loopIndex < size) {
			final int y = baseY + listScroll + itemHeight * this.loopIndex;
			// Rows scrolled above the list top are skipped but counted; the first row past the
			// bottom ends the loop.
			if(y >= baseY) {
				if(y > clipH + baseY) {
					break;
				}
				
				final Object item = this.chatController.bookmarkRooms.elementAt(this.loopIndex);
				
				//Bookmark Room
				if(item instanceof ContactGroup) {
					final ContactGroup room = (ContactGroup) item;
					if(selectedIndex == this.loopIndex) {
						g.drawImage(this.highlightItemImage, baseX + 4, y, 20);
					} else {
						g.drawImage(this.normalItemImage, baseX + 4, y, 20);
					}
					
					g.setColor(theme.getInt("ROOMLIST_ITEM_BORDER"));
					g.drawRect(baseX + 4, y, this.highlightItemImage.getWidth(), this.highlightItemImage.getHeight());
					g.setColor(theme.getInt("ROOMLIST_ITEM_TEXT_HIGHLIGHTED"));
					g.setFont(Theme.smallBoldFont);
					g.drawString(room.name, baseX + 8, y + 1, 20);
					g.setFont(Theme.monospaceFont);
					// The second line, half a row down in the monospace font, shows getCount() and
					// id separated by a slash.
					g.drawString(new StringBuffer().append(room.getCount()).append("/").append(room.id).toString(),
							baseX + 10, y + itemHeight / 2 - 2, 20);
					if(room.useListSize) {
						g.drawImage(this.bookmarkIcon, this.bookmarkIconX, y + (itemHeight - this.bookmarkIcon.getHeight()) / 2, 20);
					}
				} else if(item instanceof EmptyMenuItem) {
					this.currentTreeNode = (EmptyMenuItem) item;
					if(this.currentTreeNode.highlighted) {
						size = 1;
					}
					
					//Tree - Title
					g.drawImage(this.treeBarImage, baseX + 4, y, 20);
					if(selectedIndex == this.loopIndex) {
						g.setColor(theme.getInt("ROOMLIST_TREEBAR_BORDER_HIGHLIGHTED"));
					} else {
						g.setColor(theme.getInt("ROOMLIST_TREEBAR_BORDER_NORMAL"));
					}
					g.drawRect(baseX + 4, y, this.highlightItemImage.getWidth(), this.highlightItemImage.getHeight());
					g.setColor(theme.getInt("ROOMLIST_TREE_TEXT"));
					
					g.setFont(Theme.mediumBoldFont);
					String label = this.currentTreeNode.highlighted ? " + " : " - ";
					
					//Max-Display
					if(g.getFont().stringWidth(this.currentTreeNode.getText()) > this.width - baseX - 4 * 2 - 7) {
				        g.setFont(Theme.smallBoldFont);
					}
					g.drawString(label + this.currentTreeNode.getText(), baseX + 8, y + 2, 20);
					
				}
				
			}
			
			++this.loopIndex;
		}
		
		int remoteRoomCount = roomItems.size(); //First item is the "Room tersedia" tree node
		this.loopIndex = 0;
		while(this.loopIndex < remoteRoomCount) {
			// Rows here follow size bookmark rows, which is 1 when the bookmark section is
			// collapsed.
			final int y = baseY + listScroll + itemHeight * (loopIndex + size);
			if(y >= baseY) {
				if(y > clipH + baseY) {
					break;
				}
				
				final Object item = roomItems.elementAt(this.loopIndex);
				if(item instanceof ContactGroup) {
					final ContactGroup contactGroup = (ContactGroup) item;
					if(this.selectedIndex == this.loopIndex + size) {
						g.drawImage(this.highlightItemImage, baseX + 4, y, 20);
					} else {
						g.drawImage(this.normalItemImage, baseX + 4, y, 20);
					}
					
					g.setColor(theme.getInt("ROOMLIST_ITEM_BORDER"));
					g.drawRect(baseX + 4, y, this.highlightItemImage.getWidth(), this.highlightItemImage.getHeight());
					g.setColor(theme.getInt("ROOMLIST_ITEM_TEXT_HIGHLIGHTED"));
					
					g.setFont(Theme.smallBoldFont);
					g.drawString(contactGroup.name, baseX + 8, y + 1, 20);
					g.setFont(Theme.monospaceFont);
					g.drawString(new StringBuffer().append(contactGroup.getCount())
							.append("/").append(contactGroup.id).toString(),
							baseX + 10, y + itemHeight / 2 - 2, 20);
					if(contactGroup.useListSize) {
						g.drawImage(this.bookmarkIcon, this.bookmarkIconX, y + (itemHeight - this.bookmarkIcon.getHeight()) / 2, 20);
					}
				} else if(item instanceof EmptyMenuItem) {
					this.lastTreeNode = (EmptyMenuItem) item;
					if(this.lastTreeNode.highlighted) {
						// Collapsing this heading ends the loop after it and also sets the row
						// count used for the scrollbar.
						remoteRoomCount = 1;
					}
					
					//Tree - Title
					g.drawImage(this.treeBarImage, baseX + 4, y, 20);
					if(selectedIndex == this.loopIndex + size) {
						g.setColor(theme.getInt("ROOMLIST_TREEBAR_BORDER_HIGHLIGHTED"));
					} else {
						g.setColor(theme.getInt("ROOMLIST_TREEBAR_BORDER_NORMAL"));
					}
					g.drawRect(baseX + 4, y, this.highlightItemImage.getWidth(), this.highlightItemImage.getHeight());
					g.setColor(theme.getInt("ROOMLIST_TREE_TEXT"));
					g.setFont(Theme.mediumBoldFont);
					String label = this.lastTreeNode.highlighted ? " + " : " - ";
					
					//Max-Display
					if(g.getFont().stringWidth(this.lastTreeNode.getText()) > this.width - baseX - 4 * 2 - 7) {
				        g.setFont(Theme.smallBoldFont);
					}
					g.drawString(label + this.lastTreeNode.getText(), baseX + 8, y + 1, 20);
				}
			}
			++this.loopIndex;
		}
		
		//Scrollbar
		g.clipRect(0, 0, app.screenWidth, app.screenHeight);
		// Because loadRoomList adds the heading, totalRoom is at least 1 here. With clipH 240 the
		// track is 237 pixels; for 10 rows the thumb is 23 high, and at row 4 it starts 94 pixels
		// down.
		final int totalRoom = remoteRoomCount + size;
		final int trackHeight = clipH - 3;
		final int thumbOffset = this.selectedIndex * trackHeight / totalRoom;
		int trackY = baseY;
		final int trackX = this.left + this.width - 7 - this.width * 4 / 100 - 5;
		final int thumbHeight = trackHeight / totalRoom;
		g.setColor(theme.getInt("SCROLLBAR_FILL"));
		g.fillRect(trackX, trackY, 7, trackHeight);
		ImageUtil.drawBorder(trackX, trackY += thumbOffset, 7, thumbHeight, theme.getInt("SCROLLBAR_FILL_GRAD1"), theme.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
	}
	
	/**
	 * Shows the chat room screen first, then sets its selection to the room's index among the
	 * pinned groups, only when the ChatRoomCanvas screen exists and the room is pinned.
	 */
	public final void selectRoomInChat(final ContactGroup room) {
		chatController.showChatRoom();
		final int roomIndex = MessageManager.getInstance().pinnedGroups.indexOf(room);
		final ChatScreen chatScreen = (ChatScreen) app.getScreen("ChatRoomCanvas");

		if(chatScreen != null & roomIndex != -1) {
			chatScreen.selectedIndex = roomIndex;
		}
	}
	
	/**
	 * Leaves the menu first, then acts on the chosen item's label; labels not matched here do
	 * nothing.
	 */
	public final void onItemChosen(final MenuItem menuItem) {
		this.exitMenu();
		final String command = menuItem.label;
		
		if(command.equals("close")) {
			this.close();
			return;
		}
		
		if(command.equals("refresh")) {
			AppController.refreshAllBookmarks();
			return;
		}
		
		// The selected row is mapped into roomItems with the same collapsed-section offset as
		// onShow; bookmark below does the same.
		if(command.equals("join")) {
			int size = chatController.bookmarkRooms.size();
			if(this.currentTreeNode != null && this.currentTreeNode.highlighted) {
				size = 1;
			}
			
			final ContactGroup contactGroup = (ContactGroup) this.roomItems.elementAt(this.selectedIndex - size);
			this.enterRoom(contactGroup.name);
			return;
		}
		
		if(command.equals("search")) {
			this.chatController.showSearchChatRoom();
			return;
		}
		
		if(command.equals("create")) {
			this.chatController.showCreateRoom();
			return;
		}
		
		if(command.equals("change")) {
			this.chatController.showChangeAlias(this.navigator.selfName);
			return;
		}
		
		if(command.equals("bookmark")) {
			int size = chatController.bookmarkRooms.size();
			if(this.currentTreeNode != null && this.currentTreeNode.highlighted) {
				size = 1;
			}
			
			final ContactGroup contactGroup = (ContactGroup) this.roomItems.elementAt(this.selectedIndex - size);
			this.chatController.addBookmark(contactGroup.name);
			return;
		}
		
		// Labels other than unbookmark are handled in this branch; unbookmark indexes
		// bookmarkRooms with selectedIndex directly, since bookmark rows start at row 0.
		if(!command.equals("unbookmark")) {
			if(command.equals("entranceMsg")) {
				this.chatController.showGenericForm("Buat pesan sebelum masuk", "Pesan Masuk", "chatentrancemsg",
						"Masukkan kata-kata pada saat Anda masuk kedalam sebuah room");
				return;
			}
			
			if(command.equals("list")) {
				this.chatController.session.listChats();
				return;
			}
			
			if(command.equals("togglefast")) {
				if(this.chatController.logSent) {
					this.chatController.logSent = false;
					this.chatController.showNotice("", "Chatting cepat mati", 0);
				} else {
					this.chatController.logSent = true;
					this.chatController.showNotice("", "Chatting cepat hidup", 0);
				}
				
				return;
			}
			
			return;
		} else {
			final ContactGroup contactGroup = (ContactGroup) this.chatController.bookmarkRooms.elementAt(this.selectedIndex);
			this.chatController.removeBookmark(contactGroup.name);
			return;
		}
	}

	/**
	 * Removes this screen by its title and then calls focusLast.
	 */
	private void close() {
		app.removeScreen(this.title, true);
		app.focusLast();
	}
}
