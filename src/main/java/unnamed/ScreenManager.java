/*
 * Keeps a registry of named MenuScreen objects plus a stack of visible ones whose last entry is
 * the top. setFocus and focusLast move focus along that stack, calling onBack on the screen left
 * and onMenuKey on the screen entered. paintAll draws every active registered screen in
 * registration order each frame and keeps frame and tick counters. The same singleton also queues
 * notices, tickers and status text for the main canvas.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager {
  public MainCanvas mainScreen;
  /**
   * Maps each registered screen by its title; screenOrder holds the same screens in registration
   * order, which is also the paint order.
   */
  public Hashtable screensByName = new Hashtable();
  public Vector screenOrder = new Vector();
  /**
   * Visible screens from bottom to top; stackByName maps the same names to their screens.
   */
  public Vector stackNames = new Vector();
  public Hashtable stackByName = new Hashtable();

  public int screenHeight;
  public int screenWidth;
  public boolean optionFlag;
  public String focusedName;
  public long focusTime;
  public boolean stopPainting;
  public boolean showClock;

  public Vector pendingNotices = new Vector();
  public Vector statusTickers = new Vector();
  public Vector chatTickers = new Vector();
  public Vector adTickers = new Vector();

  /**
   * Grid cursor that paintAll resets to 10,10 each frame and advanceLayout moves along.
   */
  public int layoutX = 10;
  public int layoutY = 10;
  public MenuItem history = null;
  public int tickCounter = 0;
  public int frameCount = 0;

  public static ScreenManager instance;

  public ScreenManager() {
  }

  public static ScreenManager getInstance() {
    if (instance == null) instance = new ScreenManager();
    return instance;
  }

  /**
   * Steps 35 pixels right while there is room, otherwise wraps to a new row. With screenWidth 240
   * the test is layoutX + 45 < 215, so columns run 10, 45, 80, 115, 150, 185, then wrap to x 10
   * and y + 35.
   */
  public final void advanceLayout() {
    if (this.layoutX + 25 + 10 + 10 < this.screenWidth - 10 - 15) this.layoutX += 35;
    else {
      this.layoutX = 10;
      this.layoutY += 35;
    }
  }

  /**
   * Sets the screen's title to the name it is registered under. Only a visible screen can take
   * focus here.
   */
  public final void register(String name, MenuScreen screen, boolean visible, boolean requestFocus) {
    screen.title = name;
    this.screensByName.put(name, screen);
    this.screenOrder.addElement(screen);

    if (visible) {
      this.addToStack(name, screen);
      if (requestFocus) this.setFocus(name);
    }
  }

  private void addToStack(String name, MenuScreen screen) {
    // A name already on the stack is not added twice.
    if (!this.stackNames.contains(name)) this.stackNames.addElement(name);
    if (!this.stackByName.containsKey(name)) this.stackByName.put(name, screen);
  }

  /**
   * The name must already be registered, because a missing name gives a null screen and the title
   * lookup throws. Removing and re-registering moves the screen to the end of the paint order and
   * to the top of the stack, then focuses it.
   */
  public final void showScreen(String name) {
    MenuScreen oldScreen = this.getScreen(name);
    this.removeScreen(name, false);
    this.register(oldScreen.title, oldScreen, true, true);
    System.gc();
  }

  /**
   * Toggles a 45-pixel shortcut strip at the bottom of the screen, but only when more than one
   * screen is stacked. Closing the strip returns focus to the top screen.
   */
  public final void showShortcut() {
    if (this.stackNames.size() > 1) {
      this.removeScreen("ToolTipCanvas", true);
      if (!this.screensByName.containsKey("ShortCutCanvas"))
        this.register("ShortCutCanvas", new ShortcutMenu(0, this.screenHeight - 45, this.screenWidth, 45), true, true);
      else {
        this.removeScreen("ShortCutCanvas", true);
        this.focusLast();
      }
    }
  }

  public final MenuScreen getScreen(String name) { return (MenuScreen)this.screensByName.get(name); }

  /**
   * Does nothing for unknown names. It does not move focus, and onLeft runs only when the flag
   * asks for it.
   */
  public final void removeScreen(String name, boolean onLeftEvent) {
    if (this.hasScreen(name)) {
      MenuScreen screen = (MenuScreen)this.screensByName.remove(name);
      this.screenOrder.removeElement(screen);

      if (this.stackNames.contains(name)) {
        this.stackNames.removeElement(name);
        this.stackByName.remove(name);
      }

      if (onLeftEvent) screen.onLeft();
      System.gc();
    }
  }

  public final MenuScreen getFocusedScreen() { return this.getScreen(this.focusedName); }

  /**
   * Ignores unknown names. The old screen is looked up before focusedName changes, so onBack
   * reaches it. onMenuKey runs on the new screen even when it is already focused.
   */
  public final void setFocus(String name) {
    if (this.hasScreen(name)) {
      MenuScreen previous = null;

      try {
        if (this.focusedName != null && this.focusedName.trim().length() > 0 && this.screensByName.containsKey(this.focusedName))
          previous = this.getFocusedScreen();
      } catch (Exception e) {
        e.printStackTrace();
        ErrorStore.setErrorMessage("Error in setFocusCanvas (GraphicsManager) " + e.toString());
      }

      this.focusTime = System.currentTimeMillis();
      this.focusedName = name;
      if (previous != null && previous != this.getFocusedScreen()) previous.onBack();
      this.getFocusedScreen().onMenuKey();
    }
  }

  public final boolean hasScreen(String name) { return this.screensByName.containsKey(name); }

  /**
   * The stack must not be empty, because Vector.lastElement throws NoSuchElementException when it
   * is.
   */
  public final void focusLast() { this.setFocus((String)this.stackNames.lastElement()); }

  /**
   * Returns the stacked screens from bottom to top, not every registered screen.
   */
  public final MenuScreen[] getAllScreens() {
    int count = this.stackNames.size();
    MenuScreen[] screens = new MenuScreen[count];

    for (int i = 0; i < count; i++) screens[i] = this.getScreen((String)this.stackNames.elementAt(i));

    return screens;
  }

  /**
   * Counts frames and advances tickCounter every fifth frame, wrapping it to 0 once it passes 500,
   * so it stays between 0 and 500. Screens are painted in registration order. If dismissNotice
   * sets stopPainting during the loop, the rest of that frame is skipped.
   */
  public final void paintAll(Graphics g) {
    this.stopPainting = false;
    this.frameCount++;

    if (this.frameCount % 5 == 0) {
      this.tickCounter++;
      if (this.tickCounter > 500) this.tickCounter = 0;
    }

    try {
      int count = this.screenOrder.size();
      this.layoutX = 10;
      this.layoutY = 10;

      for (int i = 0; i < count; i++) {
        MenuScreen screen = (MenuScreen)this.screenOrder.elementAt(i);
        if (screen.active) screen.paintIfDirty(g);

        if (this.stopPainting) break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void loadWallpaper() {
    String wallpaperPath = Theme.getInstance().getImagePath("Wallpaper");
    Image wallpaper;
    // The wallpaper is stretched only when it is shorter than the main canvas; a taller one is
    // used as loaded.
    if ((wallpaper = ImageCache.getInstance().loadImage(wallpaperPath)) != null)
      if (wallpaper.getHeight() < this.mainScreen.getHeight()) this.mainScreen.wallpaper = ImageUtil.createResizedImage(wallpaper, this.mainScreen.getWidth(), this.mainScreen.getHeight());
      else this.mainScreen.wallpaper = wallpaper;
  }

  public final void updateAll() {
    this.mainScreen.loadGradient();
    int count = this.screenOrder.size();

    for (int i = 0; i < count; i++) {
      MenuScreen screen;
      // Only active screens get onMenuClosed, after the main canvas reloads its gradient.
      if ((screen = (MenuScreen)this.screenOrder.elementAt(i)).active) screen.onMenuClosed();
    }
  }

  public final void stopAll() {
    int count = this.screenOrder.size();

    // Unlike updateAll, this reaches every registered screen, active or not.
    for (int i = 0; i < count; i++) ((MenuScreen)this.screenOrder.elementAt(i)).onRight();
  }

  /**
   * Drops the oldest notice and resets the main canvas's scroll and lines. It also sets
   * stopPainting so the current paintAll pass ends early.
   */
  public final void dismissNotice() {
    this.mainScreen.scrollOffset = 0;
    this.mainScreen.selectedIndex = 0;

    if (this.pendingNotices.size() > 0) this.pendingNotices.removeElementAt(0);

    this.stopPainting = true;
    if (this.mainScreen.lines != null) this.mainScreen.lines.removeAllElements();
    this.mainScreen.lines = null;
  }

  /**
   * Notices queue first in, first out. resetPending is set only when the queue was empty. The
   * array order is title, sound, message, body, which differs from the parameter order.
   */
  public final void addNotice(String title, String message, int soundId, String body) {
    if (this.pendingNotices.size() == 0) this.mainScreen.resetPending = true;
    this.mainScreen.scrollOffset = 0;
    this.mainScreen.selectedIndex = 0;

    String[] notice = new String[] {title, String.valueOf(soundId), message, body};
    this.pendingNotices.addElement(notice);
  }

  /**
   * Status tickers are trimmed before adding, which caps them at 11: a list of 11 drops its oldest
   * and grows back to 11. The chat ticker keeps only the newest entry and restarts at the right
   * edge. Ad tickers are never trimmed, and unknown kinds are ignored.
   */
  public final void addTicker(String id, String kind, String arg1, String arg2, String arg3) {
    String[] ticker = new String[] {id, arg1, arg2, arg3};

    if (kind.equals("statusTicker")) {
      if (this.statusTickers.size() > 10) this.statusTickers.removeElementAt(0);
      this.statusTickers.addElement(ticker);
    } else if (kind.equals("chatTicker")) {
      this.mainScreen.tickerAtCenter = false;
      this.chatTickers.insertElementAt(ticker, 0);
      if (this.chatTickers.size() > 1) this.chatTickers.removeElementAt(1);

      this.mainScreen.tickerX = this.mainScreen.getWidth();
    } else if (kind.equals("adTicker")) this.adTickers.addElement(ticker);
  }

  /**
   * Resets the status bar before setting its text, so leftover state from the last message is not
   * reused.
   */
  public final void showInfo(String infoText) {
    this.mainScreen.resetStatusBar();
    this.mainScreen.statusText = infoText;
    this.mainScreen.showStatusBar = true;
  }

  public final void hideInfo() { this.mainScreen.showStatusBar = false; }

  public boolean active = true;
}
