/*
 * Sits one full height above the screen as a focused but otherwise inert screen that paints the
 * user's presence icon and turns digit keys into navigation. Each mapped digit asks AppController
 * to show a screen, and 0 shows a notice with the session's received, sent and total traffic. It
 * also loads a vertical strip of 16-pixel status icons and cuts single icons from it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatsWidget extends MenuScreen {

    public static Image statusIcons;

    public AppController controller;

	public StatsWidget(int x, int y, int width, int height) {
		super(x, y, width, height);
		controller= AppController.getInstance();
		initWidget();
	}
	
	public final void paintIfDirty(Graphics g) {
			super.paintIfDirty(g);
			// The presence icon and custom status text are painted after the base screen, 25
			// pixels in from the right edge at y 0, so they sit on top.
			StatusIconSet.getInstance().paintNamed(AppController.getInstance().presence, AppController.getInstance().customStatusMsg, g, app.screenWidth - 25, 0);
	}

	public final void onFocus() {
		focused = true;
	}

	
	public final void onSelect() {
		onFocus();
	}
	
	public final void onFire() {
	}

	public final void onUp() {
	}
	
	public final void onDown() {
	}

	public final void onClear() {
	}

	public final void onShow() {
	}

	public final void onHide() {
	}
	
	private void initWidget() {
		new Vector();
		loadIcons();
		// Setting top to minus height puts the whole area above y 0.
		this.top = -height;
		onFocus();
	}
	
	public final void onMenuClosed() {
		
	}

    public final void onItemChosen(MenuItem item) {
		
	}

    private static void loadIcons() {
        statusIcons = ImageCache.getInstance().loadImage("/image/status1.png");
    }

    public static Image getStatusIcon(int index) {
        // Cuts the 16x16 tile at row index from the strip, so index 2 starts at y 32. An index
        // past the strip's height makes createImage throw.
        return Image.createImage(statusIcons, 0, index * 16, 16, 16, Sprite.TRANS_NONE);
    }

	public final void onLeft() {
		
	}

	public final void onRight() {
		
	}

	public final void onMenuKey() {

	}

	public final void onBack() {
		
	}

	// key codes of the digit keys '0' to '9'
	public final void onKey(int keyCode) {
		String msg;
		switch (keyCode) {
			case Canvas.KEY_NUM1:
				controller.showRoster();
				break;
			case Canvas.KEY_NUM2:
				controller.showPhotoHistory();
				break;
			case Canvas.KEY_NUM3:
				controller.showRoomList();
				break;
			case Canvas.KEY_NUM4:
				controller.showChatHistory();
				break;
            // 6 is consumed without action, and 5 is not mapped.
            case Canvas.KEY_NUM6:
                break;
            case Canvas.KEY_NUM7:
                controller.showChatCanvas();
                break;
            case Canvas.KEY_NUM8:
                controller.showHistory();
                break;
            case Canvas.KEY_NUM9:
                controller.showChatRoom();
                break;
            case Canvas.KEY_NUM0:
                // Each count is formatted from its decimal digits, not by arithmetic.
                String rb = formatKilobytes(String.valueOf(controller.session.bytesReceived));
                String sb = formatKilobytes(String.valueOf(controller.session.bytesSent));
                String tb = formatKilobytes(String.valueOf(controller.session.bytesSent + controller.session.bytesReceived));

                msg = "Received Bytes: " + rb + " KB\n";
				msg += "Transmitted Bytes: " + sb + " KB";
				msg += "\nTotal Bytes: " + tb + " KB.";

				controller.showNotice("", msg, 0);
                break;
            default:
                break;
		}
	}

	/**
	 * Divides by 1000 by moving the decimal point three digits left in the text: 12345 becomes
	 * 12.345, 45 becomes 0.045 and 7 becomes 0.007.
	 */
	private static String formatKilobytes(String bytes) {
        if (bytes.length() > 3) {
            bytes = bytes.substring(0, bytes.length() - 3) + "." + bytes.substring(bytes.length() - 3);
        } else if (bytes.length() == 1) {
            bytes = "0.00" + bytes;
        } else if (bytes.length() == 2) {
            bytes = "0.0" + bytes;
        } else if (bytes.length() == 3) {
            bytes = "0." + bytes;
        }
        return bytes;
	}
}
