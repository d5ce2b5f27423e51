/*
 * Camera stand-in for MMAPI (JSR-135) capture://image and capture://video under MicroEmulator,
 * which has no camera. The player is its own VideoControl: in USE_DIRECT_VIDEO mode it paints a
 * drawn picture (sky, ground, a sun) as viewfinder over the Canvas it was given, after each
 * repaint of that canvas, and getSnapshot returns that picture encoded as JPEG or PNG in the
 * requested size. Created by the stand-in javax.microedition.media.Manager.
 */
package device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import org.microemu.DisplayComponent;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public final class Camera implements Player, VideoControl, DisplayRepaintListener {

    private static final int SOURCE_WIDTH = 160;
    private static final int SOURCE_HEIGHT = 120;

    private volatile int state = UNREALIZED;

    private Canvas canvas;
    private int x, y;
    private int width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
    private boolean visible;

    // Player

    public void realize() throws MediaException {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            DisplayComponent display = display();
            if (display != null) {
                display.addDisplayRepaintListener(this);
            }
            if (canvas != null) {
                canvas.repaint();
            }
        }
    }

    public void stop() throws MediaException {
        checkOpen();
        halt();
    }

    public void deallocate() {
        checkOpen();
        halt();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            deallocate();
            state = CLOSED;
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("capture has no media time");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return "video/x-raw";
    }

    /**
     * The loop count is ignored here, unlike JSR-135, which applies it to later playback.
     */
    public void setLoopCount(int count) {
    }

    /**
     * Listeners are discarded, so no player events such as started, stopped or closed ever reach
     * them, unlike JSR-135 players, which post these events.
     */
    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control getControl(String type) {
        if ("VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)) {
            return this;
        }
        return null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    // VideoControl

    public Object initDisplayMode(int mode, Object arg) {
        // USE_GUI_PRIMITIVE is rejected here with IllegalArgumentException, while JSR-135 also
        // accepts it and returns a GUI object for the video.
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
            throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        }
        canvas = (Canvas) arg;
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (width < 1 || height < 1) {
            throw new IllegalArgumentException("size " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * imageType as in JSR-135, e.g. "encoding=jpeg&width=160&height=120"; null gives PNG in the
     * source size.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        checkOpen();
        String encoding = "png";
        int w = SOURCE_WIDTH, h = SOURCE_HEIGHT;
        if (imageType != null) {
            String[] pairs = imageType.split("&");
            for (int i = 0; i < pairs.length; i++) {
                String[] pair = pairs[i].split("=", 2);
                String value = pair.length > 1 ? pair[1] : "";
                try {
                    if (pair[0].equals("encoding")) {
                        encoding = value;
                    } else if (pair[0].equals("width")) {
                        w = Integer.parseInt(value);
                    } else if (pair[0].equals("height")) {
                        h = Integer.parseInt(value);
                    }
                } catch (NumberFormatException e) {
                    throw new MediaException("bad image type " + imageType);
                }
            }
        }
        if (encoding.equals("jpg")) {
            encoding = "jpeg";
        }
        if (!encoding.equals("jpeg") && !encoding.equals("png") || w < 1 || h < 1) {
            throw new MediaException("unsupported image type " + imageType);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture(w, h), encoding, out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    public int getSourceWidth() {
        return SOURCE_WIDTH;
    }

    public int getSourceHeight() {
        return SOURCE_HEIGHT;
    }

    // viewfinder

    /** Called by MicroEmulator after it painted the current screen into the display image. */
    public void repaintInvoked(MutableImage image) {
        if (state != STARTED || !visible || canvas == null || !canvas.isShown()) {
            return;
        }
        J2SEDeviceDisplay deviceDisplay = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle full = deviceDisplay.getDisplayRectangle();
        int left = x, top = y;
        if (canvas.getWidth() != full.width || canvas.getHeight() != full.height) {
            left += deviceDisplay.getDisplayPaintable().x;
            top += deviceDisplay.getDisplayPaintable().y;
        }
        // the video shows inside the canvas only: a display size larger than the canvas is cut off
        int w = Math.min(width, canvas.getWidth() - x), h = Math.min(height, canvas.getHeight() - y);
        if (w < 1 || h < 1) {
            return;
        }
        int[] rgb = picture(width, height).getRGB(0, 0, w, h, null, 0, w);
        Graphics g = image.getGraphics();
        g.drawRGB(rgb, 0, w, left, top, w, h, false);
    }

    private static BufferedImage picture(int w, int h) {
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(new Color(0x87CEEB));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x3C8C3C));
        g.fillRect(0, h * 2 / 3, w, h - h * 2 / 3);
        int r = Math.max(2, h / 8);
        g.setColor(new Color(0xFFD700));
        g.fillOval(w * 3 / 4 - r, h / 4 - r, 2 * r, 2 * r);
        g.dispose();
        return picture;
    }

    private synchronized void halt() {
        if (state == STARTED) {
            state = PREFETCHED;
            DisplayComponent display = display();
            if (display != null) {
                display.removeDisplayRepaintListener(this);
            }
            if (canvas != null) {
                canvas.repaint();
            }
        }
    }

    private static DisplayComponent display() {
        return DeviceImpl.getEmulatorContext() == null ? null : DeviceImpl.getEmulatorContext().getDisplayComponent();
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }
}
