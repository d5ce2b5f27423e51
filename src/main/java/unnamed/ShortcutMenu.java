/*
 * Paints a strip of icons for every stacked screen except itself, and rebuilds that list from the
 * app on each paint and each key. selectedIndex is the only state kept between calls; paint draws
 * it and the key handlers move it. Choosing a screen removes the strip first and then shows the
 * chosen screen by title.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Strip at the bottom of the screen, opened with '#', showing the icons of the stacked screens;
 * left and right pick one and fire brings it to the front.
 */
public final class ShortcutMenu extends MenuScreen {

	/**
	 * Indexes the array from getTargets(). That array can shrink when screens close, so paint and
	 * onShow check the length before using it.
	 */
	public int selectedIndex = 0;

	public ShortcutMenu(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * The stacked screens without this strip itself, in stack order.
	 */
	private MenuScreen[] getTargets() {
		MenuScreen[] all = app.getAllScreens();
		// One slot fewer than all the screens. If this strip is not among them, the count guard
		// stops the loop and the last screen is left out.
		MenuScreen[] targets = new MenuScreen[all.length - 1];
		int count = 0;

		for (int i = 0; i < all.length && count < targets.length; i++) {
			if (all[i] != this) targets[count++] = all[i];
		}

		return targets;
	}

	public final void paintIfDirty(Graphics g) {
		MenuScreen[] targets = getTargets();

		g.setColor(theme.getInt("MENU_BOX_FILL"));
		g.fillRect(left, top, width, height);
		g.setColor(theme.getInt("MENU_BOX_BORDER"));
		g.drawRect(left, top, width - 1, height - 1);

		for (int i = 0; i < targets.length; i++) {
			// Each icon takes a 40-pixel slot starting 5 pixels in, so slot 2 starts at left + 85;
			// the highlight starts 2 pixels before the icon and is 38 wide.
			int x = left + 5 + i * 40;
			if (i == selectedIndex) {
				g.setColor(theme.getInt("MENU_BAR_FILL"));
				g.fillRect(x - 2, top + 2, 38, height - 4);
			}
			if (targets[i].background != null) g.drawImage(targets[i].background, x, top + 5, Graphics.TOP | Graphics.LEFT);
		}

		if (targets.length > selectedIndex) {
			g.setFont(Theme.monospaceFont);
			g.setColor(theme.getInt("MENU_TEXT_NORMAL"));
			g.drawString(targets[selectedIndex].title, left + width - 3, top + height - 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public final void onShow() {
		MenuScreen[] targets = getTargets();
		// The strip is removed before the target is shown, so the focus never lands back on it.
		// When the index is out of range, the last screen gets the focus.
		app.removeScreen(title, true);

		if (targets.length > selectedIndex) app.showScreen(targets[selectedIndex].title);
		else app.focusLast();
	}

	public final void onHide() {
		app.removeScreen(title, true);
		app.focusLast();
	}

	public final void onSelect() {
		onHide();
	}

	public final void onFire() {
		// Fire moves the pick one icon toward the start and up moves it one toward the end, each
		// stopping at the ends.
		if (selectedIndex > 0) selectedIndex--;
	}

	public final void onUp() {
		if (selectedIndex < getTargets().length - 1) selectedIndex++;
	}

	/**
	 * All other keys do nothing while the strip is open.
	 */
	public final void onLeft() {
	}

	public final void onRight() {
	}

	public final void onDown() {
	}

	public final void onClear() {
	}

	public final void onBack() {
	}

	public final void onKey(int keyname) {
	}

	public final void onMenuKey() {
	}

	public final void onItemChosen(MenuItem selectedItem) {
	}

	public final void onMenuClosed() {
	}
}
