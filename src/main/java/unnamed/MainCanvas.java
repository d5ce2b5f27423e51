/*
 * Draws the application's whole user interface on a full-screen GameCanvas from its own render
 * thread, and routes key input to the screens held by the ScreenManager singleton. start spawns a
 * thread running run, which calls drawFrame and then sleeps frameDelay milliseconds. Each frame
 * paints the wallpaper and then one of two views: either the managed screens with an optional
 * notice dialog, notification tickers, status bar, clock and soft keys, or a lock screen. It then
 * flushes the off-screen buffer. keyPressed runs on the event thread and maps printable and device
 * key codes onto handlers that change flags such as locked, keyPending and selectedIndex, which
 * the render thread reads on its next frame. display must be assigned before start is called, and
 * stop only raises a flag that the loop polls.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends GameCanvas implements Runnable {
    /**
     * Polled by run each frame. start creates a render thread only while this is true, and stop
     * sets it to end the loop.
     */
    public boolean stopped = false;
    public Display display;
    /**
     * Cleared by stop. While it is false, keyPressed ignores keys after refreshing the auto-lock
     * timer.
     */
    public boolean inputEnabled = true;
    /**
     * Milliseconds run sleeps after each frame. init sets 10, so each frame takes its drawing time
     * plus 10 ms.
     */
    public int frameDelay;
    public int screenWidth;
    public int screenHeight;
    public int centerX;
    public int centerY;
    /**
     * Shared singleton that holds the screens, the notice and ticker queues, the focus time and
     * the screen size. This canvas both reads and writes it.
     */
    public ScreenManager state = ScreenManager.getInstance();
    public Theme theme = Theme.getInstance();
    /**
     * Graphics for the off-screen buffer. drawFrame paints into it and flushGraphics copies it to
     * the display.
     */
    public Graphics graphicsContext = getGraphics();
    public int bannerHeight;
    public int bannerWidth;
    public int bannerY;
    /**
     * Left edge of the chat ticker. init sets it to the screen width, just off the right edge, and
     * drawTicker moves it 5 px per frame.
     */
    public int tickerX;
    /**
     * Vertical pixel shift for the dialog text. It changes by one line step per frame to keep
     * selectedIndex in view, and is forced to 0 while the dialog animates.
     */
    public int scrollOffset = 0;
    /**
     * Index of the dialog line the user has scrolled to. handleUp and handleDown keep it between 0
     * and the last line.
     */
    public int selectedIndex = 0;
    public Image wallpaper;
    public Image envelopeImage;
    public Image lockImage;
    public int wallpaperX;
    /**
     * When true, drawFrame shows only the lock screen and notifications, and most keys only set
     * the prompt message. It is set after the idle timeout or by a star-group key followed by the
     * left soft key, and cleared the same way at unlockStage 1.
     */
    public boolean locked = false;
    /**
     * Last key code from the star group in keyPressed. The pending-key box draws it as a
     * character.
     */
    public int lastKey;
    /**
     * Set by a star-group key so that the next direction or digit key goes to the TopLogoCanvas
     * screen instead of the focused one. Most other keys clear it.
     */
    public boolean keyPending = false;
    /**
     * Frames the online banner has stayed at rest. After 10 frames the banner is reported done.
     */
    public int bannerFrames = 0;
    /**
     * Frames the chat ticker has waited without moving. It is reset to 0 on every step the ticker
     * moves.
     */
    public int tickerPause = 0;
    /**
     * Cycles 0, 1, 0 on each press of a toggle key in the star group. At 1 the lock screen shows
     * the unlock label and the left soft key unlocks.
     */
    public int unlockStage = 0;
    /**
     * Vertical offset of the dialog from its centred position. 0 means centred and negative means
     * higher.
     */
    public int dialogOffset;
    public int dialogHeight;
    public boolean slidingUp;
    /**
     * Number of animation legs completed. The animation stops at maxBounces or when the target
     * shrinks to 0.
     */
    public int bounceCount;
    public int maxBounces = 10;
    /**
     * Offset the current leg moves toward. Each completed leg multiplies it by -2/3.
     */
    public int targetOffset;
    public int bounceAmplitude = 60;
    /**
     * Fixed pixels per animation step. -1 means a third of the current offset, with a floor of 10.
     */
    public int slideSpeed = -1;
    public boolean animating;
    /**
     * Notice text wrapped to the dialog width, created on the first dialog frame while null. Its
     * size also sets dialogHeight.
     */
    public Vector lines;
    /**
     * When true, the next stepAnimation restarts the slide from above the centre and then clears
     * this flag.
     */
    public boolean resetPending;
    /**
     * Set once the chat ticker has paused past mid-screen. It switches drawTicker from moving left
     * to moving right.
     */
    public boolean tickerAtCenter;
    public boolean showStatusBar;
    public int statusBarY;
    public String statusText;
    public boolean dialogVisible;
    /**
     * x of the scrolling notice text. It is reset to the screen width whenever the notice queue is
     * empty or a notice finishes.
     */
    public int marqueeX;
    public Sprite buttonSprite;
    public String message = "Key Locked";
    /**
     * Ping-pong colour cycle. currentColor is the entry at gradientIndex and is used for the
     * ticker fill and the dialog arrows.
     */
    public int[] gradientColors;
    public boolean gradientForward;
    public int gradientIndex;
    public int currentColor;
    /**
     * Time of the last clock format. It starts at 0, so the first drawClock always formats.
     */
    private long lastClockUpdate;
    private long currentTimeMillis;
    public String clockText;
    public Thread renderThread;

    public MainCanvas() {
        // Passing false keeps key events going to keyPressed and keyRepeated instead of
        // suppressing them in favour of getKeyStates polling.
        super(false);
        new Random();

        this.setFullScreenMode(true);
        // MicroEmulator gives the canvas a new off-screen buffer when the mode changes, so the
        // Graphics taken at construction is taken again for it.
        this.graphicsContext = this.getGraphics();
        // init runs after setFullScreenMode, so the sizes it reads from getWidth and getHeight are
        // those of the full-screen canvas.
        this.init();
    }

    /**
     * Paints one entry of the notice queue as a full-width strip. ad[0] is the text, and ad[1] and
     * ad[2] are the text and fill colours as hex strings with a two-character prefix. The strip
     * stays still while the text moves with marqueeX, which drawNotifications decrements.
     */
    private void drawNotice(Graphics g, String[] ad) {
        String text = ad[0];
        String textColorHex = ad[1];
        String fillColorHex = ad[2];
        // substring(2) drops the prefix before base-16 parsing, so "0x00FF00" gives 65280. A
        // malformed string throws NumberFormatException, which drawFrame catches, and that frame
        // is lost.
        int textColor = Integer.parseInt(textColorHex.substring(2),16);
        int fillColor = Integer.parseInt(fillColorHex.substring(2),16);
        
		int x = 0;
        
		int width = state.screenWidth;
        
		// The strip height leaves 2 px above and below the text.
		int height = Theme.monospaceFont.getHeight() + 4;
        
		int y = 2;
        
		// Starts the strip two font heights below the 2 px margin, under the two rows of the chat
		// ticker.
		y += Theme.monospaceFont.getHeight() * 2;
        
		g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(textColor);
        g.setFont(Theme.monospaceFont);
        g.drawString(text, marqueeX, y + 2,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints the first chat ticker as two overlapping rounded boxes at tickerX, the upper one with
     * the envelope and the count from ticker[3], the lower one with ticker[0], then moves tickerX
     * for the next frame. On a 240 px screen tickerX runs 240, 235, ... 115, because it keeps
     * moving while it is at least 120. It then waits 30 frames and moves right 5 px per frame
     * until it is within the envelope width plus 6 of the right edge.
     */
    private boolean drawTicker(Graphics g, String[] ticker,
            boolean bool) {
    	int y = 2;
        int width = this.bannerWidth;
        int height = 20;
        int arcWidth = 20;
        int arcHeight = 35;
        g.setColor(this.currentColor);
        g.fillRoundRect(tickerX, y,
                width, height, arcWidth, arcHeight);
        g.setColor(theme.getInt("TICKER_BORDER"));
        g.drawRoundRect(this.tickerX, y, width, height, arcWidth,
                arcHeight);
        g.drawImage(envelopeImage, this.tickerX + 4,
                y + 4, Graphics.TOP | Graphics.LEFT);
        g.setFont(Theme.monospaceFont);
        g.setColor(theme.getInt("TICKER_TEXT"));
        // A non-numeric count throws NumberFormatException, which drawFrame catches.
        int newMessages = Integer.parseInt(ticker[3]);
        String countText = new StringBuffer().append(
                newMessages).append(" pesan baru").toString();
        g.drawString(countText, this.tickerX + 18, y, Graphics.TOP | Graphics.LEFT);
        // The message box starts one font height lower, so it overlaps the 20 px tall count box.
        y += g.getFont().getHeight();
        g.setFont(Theme.smallBoldFont);
        g.setColor(theme.getInt("TICKER_FILL"));
        // The message box is shifted 15 px right of the count box.
        g.fillRoundRect(tickerX + 15, y,
                width, height, arcWidth, arcHeight);
        g.setColor(theme.getInt("TICKER_BORDER"));
        g.drawRoundRect(tickerX + 15, y,
                width, height, arcWidth, arcHeight);
        g.setColor(theme.getInt("TICKER_MSG_TEXT"));
        g.drawString(ticker[0], this.tickerX + 18, y + 2, Graphics.TOP | Graphics.LEFT);
        // Leftward phase: the ticker moves while its left edge is at or right of mid-screen, then
        // counts pause frames. tickerPause resets on every move, so the 30-frame wait begins only
        // after the last step.
        if (!this.tickerAtCenter) {
            if (this.tickerX >= this.getWidth() >> 1) {
                this.tickerX -= 5;
                this.tickerPause = 0;
            } else {
                if (this.tickerPause < 30)
                    this.tickerPause++;
                else
                    this.tickerAtCenter = true;
            }
        }
        // The rightward phase runs in the same frame the switch happens, so no idle frame
        // separates the phases. At the far end it only counts up to 15 and then holds still.
        if (this.tickerAtCenter) {
            if (this.tickerX < this.getWidth() - (this.envelopeImage.getWidth() + 6)) {
                this.tickerX += 5;
                this.tickerPause = 0;
            } else {
                if (this.tickerPause < 15)
                    this.tickerPause++;
            }
        }
        return bool;
    }

    /**
     * Paints the first status entry as a centred banner with a shadow line, the word Online and
     * ticker[0], slides it down 2 px per frame, and returns true once it has rested for more than
     * 10 frames. Example: with bannerHeight 30 and bannerY starting at -30, it moves for 16 frames
     * to 2, counts 10 frames, and returns true on the next one. Until then bool is returned
     * unchanged.
     */
    private boolean drawOnlineBanner(Graphics g,
            String[] ticker, boolean bool) {
        g.setColor(theme.getInt("TICKER_FILL"));
        g
                .fillRoundRect((this.screenWidth - this.bannerWidth) >> 1, this.bannerY,
                        this.bannerWidth, this.bannerHeight, 20, 35);
        g.setColor(theme.getInt("TICKER_BORDER"));
        g.drawRoundRect(
                (this.screenWidth - this.bannerWidth) >> 1, this.bannerY,
                this.bannerWidth, this.bannerHeight, 20, 35);
        g.setColor(theme.getInt("TICKER_SHADOW"));
        g.drawLine(
                (this.screenWidth - this.bannerWidth - 10) >> 1,
                this.bannerY + this.bannerHeight + 1,
                ((this.screenWidth - this.bannerWidth - 10) >> 1)
                        + this.bannerWidth - 5,
                this.bannerY + this.bannerHeight + 1);
        int y = this.bannerY + 2;
        g.setFont(Theme.monospaceFont);
        g.setColor(theme.getInt("TICKER_TEXT"));
        String onlineText = "Online";
        int textWidth = g.getFont().stringWidth(onlineText);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, and x is computed so the text is centred.
        g.drawString(onlineText, (this.screenWidth - textWidth) / 2, y, 20);
        y += g.getFont().getHeight() + 2;
        g.setFont(Theme.smallBoldFont);
        g.setColor(theme.getInt("TICKER_MSG_TEXT"));
        textWidth = g.getFont().stringWidth(ticker[0]);
        g.drawString(ticker[0],
                (this.screenWidth - textWidth) / 2, y, 20);
        // Equivalent to bannerY <= 0, so the banner moves until its top edge is on screen.
        if (this.bannerY + this.bannerHeight <= this.bannerHeight) {
            this.bannerY += 2;
            this.bannerFrames = 0;
        } else {
            if (this.bannerFrames < 10)
                this.bannerFrames++;
            else
                bool = true;
        }
        return bool;
    }

    /**
     * Puts the bar just below the screen, so drawStatusBar slides it in from the bottom again.
     */
    public final void resetStatusBar() {
        this.statusBarY = this.getHeight();
    }

    /**
     * Slides the bar up 2 px per frame while its bottom is below the screen, then pins it to the
     * bottom edge. statusText is drawn inside a 5 px side margin.
     */
    private void drawStatusBar(Graphics g) {
        g.setFont(Theme.monospaceFont);
        int x = 5;
        int width = this.getWidth() - 10;
        int height = g.getFont().getHeight() + 4;
        // Once the bar's bottom is at or above the screen bottom, its position is set exactly.
        // Example: with height 15 on a 320 px screen it goes 320 -> 318 ... -> 304, then 305 on
        // the next frame.
        if (this.statusBarY + height <= this.getHeight()) {
            this.statusBarY = this.getHeight() - height;
        } else {
            this.statusBarY -= 2;
        }
        g.setColor(theme.getInt("STAT_BAR_FILL"));
        g.fillRect(x, this.statusBarY, width, height);
        g.setColor(theme.getInt("STAT_BAR_BORDER"));
        g.drawRect(x, this.statusBarY, width, height);
        g.setColor(theme.getInt("STAT_BAR_TEXT"));
        g.drawString(this.statusText, x + 2, this.statusBarY + 2,
                20);
    }

    private void init() {
        this.frameDelay = 10;
        // stopped starts as true so that the first start call spawns the render thread. start
        // only creates a thread when stopped is set, which prevents a second loop.
        this.stopped = true;
        // sizeChanged runs before loadImages so that screenWidth and screenHeight are set when the
        // wallpaper is compared and stretched. It also calls stopAll on the manager.
        this.sizeChanged(this.getWidth(), this.getHeight());
        this.loadImages();
        this.loadGradient();
        this.state.focusTime = System.currentTimeMillis();
        // Room for two small bold lines plus 10 px. bannerY starts exactly that far above the top,
        // so the banner is hidden until it slides in.
        this.bannerHeight = Theme.smallBoldFont.getHeight() * 2 + 10;
        this.bannerY = -this.bannerHeight;
        this.tickerX = this.getWidth();
        this.wallpaperX = 0;
        // Registers this canvas with the manager as its main screen.
        this.state.mainScreen = this;
        // Uses the dialogHeight computed by sizeChanged, so the dialog starts entirely above its
        // centred position.
        this.dialogOffset = -this.dialogHeight;
    }

    /**
     * Builds the colour cycle between two RGB endpoints with 15 as the step argument and starts
     * currentColor at its first entry. advanceGradient indexes this array, so it must not be
     * empty.
     */
    public final void loadGradient() {
        this.gradientColors = ImageUtil.gradientColors(16750900, 6710886,
                15);
        this.currentColor = this.gradientColors[0];
    }

    /**
     * All bitmaps load inside one try. An IOException on one file leaves that field and every
     * later one unset, while the earlier ones stay loaded.
     */
    private void loadImages() {
        try {
            wallpaper = Image.createImage("/image/Wallpaper.png");
            buttonSprite = new Sprite(
                    Image.createImage("/image/okyesno.png"), 30, 24);
            // The wallpaper is stretched to the screen only when it is shorter than the screen. A
            // taller one is drawn as is.
            if (wallpaper.getHeight() < this.screenHeight)
                wallpaper = ImageUtil.createResizedImage(wallpaper, this.screenWidth, this.screenHeight);
            // Stored in the cache under the key Wallpaper.
            ImageCache.getInstance().putImage("Wallpaper", wallpaper);
            envelopeImage = Image.createImage("/image/envelope.png");
            lockImage = Image.createImage("/image/lockey.png");
        } catch (IOException e) {
        }
    }

    /**
     * Records the screen size in this canvas and in the manager, derives the centre and the dialog
     * height, re-stretches a too-short wallpaper and calls stopAll on the manager. screenHeight
     * never shrinks: heights of 320 then 280 keep 320, while the width follows every change.
     */
    public final void sizeChanged(int newWidth, int newHeight) {
        super.sizeChanged(newWidth, newHeight);
        this.screenWidth = this.getWidth();
        if (newHeight > this.screenHeight)
            this.screenHeight = this.getHeight();
        this.centerX = this.screenWidth >> 1;
        this.centerY = this.screenHeight >> 1;
        this.state.screenHeight = this.screenHeight;
        this.state.screenWidth = this.screenWidth;
        // 65 percent of the height, e.g. 208 for 320. drawDialog replaces it from the line count
        // once the text is wrapped.
        this.dialogHeight = this.screenHeight * 65 / 100;
        if (this.wallpaper != null
                && this.wallpaper.getHeight() < this.screenHeight)
            this.wallpaper = ImageUtil.createResizedImage(this.wallpaper, this.screenWidth, this.screenHeight);
        this.state.stopAll();
    }

    public final void run() {
        try {
            // The loop polls the stopped flag once per frame. stop only sets the flag, so the last
            // frame can still be drawn after stop returns. A loop that start has replaced ends too.
            while (!this.stopped && this.renderThread == Thread.currentThread()) {
                this.drawFrame(graphicsContext);
                try {
                    Thread.sleep((long) this.frameDelay);
                } catch (InterruptedException e) {
                }
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError ends the loop but leaves stopped false, so a later start creates
            // no new thread unless stop is called first.
            e.printStackTrace();
            ErrorStore.setErrorMessage("Out of Memory in Run method (Screen) ");
            // Requests collection after recording the message. The loop is not resumed here.
            System.gc();
        }
    }

    /**
     * Makes this the current displayable on every call, but starts a render thread only while
     * stopped is true, so repeated calls don't create a second loop. A null display throws
     * NullPointerException, which the Exception handler records in ErrorStore before any thread
     * starts.
     */
    public final void start() {
        try {
            display.setCurrent(this);
            if (this.stopped) {
                this.stopped = false;
                this.inputEnabled = true;
                Thread thread = new Thread(this);
                // renderThread is assigned before the thread starts, so the identity check in run
                // passes from the first iteration.
                this.renderThread = thread;
                thread.start();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorStore.setErrorMessage("Out of Memory in Start method (Screen)");
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorStore.setErrorMessage(new StringBuffer().append(
                    "Error in Start method (Screen) ").append(
                    e.toString()).toString());
        }
    }

    /**
     * Input is disabled at once, and the render loop ends at its next check of stopped.
     */
    public final void stop() {
        this.inputEnabled = false;
        this.stopped = true;
    }

    /**
     * Paints one frame to the off-screen buffer and flushes it. If anything throws, the message is
     * recorded and the flush is skipped, so the screen keeps the previous frame.
     */
    private void drawFrame(Graphics g) {
        try {
            g.setColor(0);
            g.fillRect(0, 0, this.screenWidth,
                    this.screenHeight);
            g.drawImage(this.wallpaper, this.wallpaperX,
                    0, 20);
            g.drawImage(this.wallpaper, 0, 0, 20);
            // Auto-lock: once the manager is active and 300000 ms (five minutes) pass with no key
            // press, the lock screen replaces everything else. keyPressed refreshes focusTime.
            if (this.state.active
                    && System.currentTimeMillis() - this.state.focusTime >= 300000L) {
                this.message = "Key Locked";
                this.locked = true;
            }
            if (!this.locked) {
                // The managed screens are drawn first. The dialog, tickers, status bar, clock and
                // soft keys are painted over them in that order.
                this.state.paintAll(g);
                int pendingSize = this.state.pendingNotices.size();
                // Any queued notice shows the dialog, and dialogVisible makes the key handlers
                // route to the HelperDialogCanvas screen instead.
                if (pendingSize > 0) {
                    this.dialogVisible = true;
                    this.drawDialog(g);
                } else
                    this.dialogVisible = false;
                this.drawNotifications(g);
                if (this.showStatusBar)
                    this.drawStatusBar(g);
                if (this.state.showClock)
                    this.drawClock(g);
                // The focused screen must be a MenuScreen here, or the cast throws and the frame
                // is not flushed. Soft keys are drawn last, so they sit on top.
                if (this.state.getFocusedScreen() != null
                        && ((MenuScreen) this.state.getFocusedScreen()).showing)
                    this.state.getFocusedScreen().drawSoftKeys(
                            g);
            } else {
                this.drawLockScreen(g);
                this.drawNotifications(g);
            }
            // While a star-group key is pending, a small box near the bottom centre shows lastKey
            // as a character.
            if (this.keyPending) {
                g.setColor(26112);
                g.fillRect(this.centerX - 3,
                        this.screenHeight - 20, 18, 18);
                g.setFont(Theme.smallBoldFont);
                g.setColor(16777215);
                g.drawString(
                        String.valueOf((char) this.lastKey),
                        this.centerX, this.screenHeight - 20, 20);
            }
            this.flushGraphics();
        } catch (Exception e) {
            e.printStackTrace();
            ErrorStore.setErrorMessage(new StringBuffer().append(
                    "Error in Draw method (Screen) ").append(
                    e.toString()).toString());
        }
    }

    /**
     * Prepares a new slide with the offset above centre by the full dialog height, a first target
     * of -bounceAmplitude, and slidingUp true. When dialogHeight exceeds 60, the first leg is
     * already past its target and counts as a bounce at once.
     */
    private void resetAnimation() {
        this.slidingUp = true;
        this.targetOffset = bounceAmplitude * -1;
        this.bounceCount = 0;
        this.dialogOffset = -this.dialogHeight;
        this.animating = true;
    }

    // Slides the dialog toward targetOffset, then bounces back with a shrinking amplitude.
    private void stepAnimation() {
        if (this.resetPending) {
            this.resetAnimation();
            this.resetPending = false;
        }
        if (this.animating) {
            this.scrollOffset = 0;
            boolean atTarget = true;
            int target = this.targetOffset;
            if (this.slidingUp) {
                this.scrollOffset = 0;
                int i = this.dialogOffset;
                // slidingUp makes the offset decrease. The step comes from the current offset, so
                // a negative offset gives a third below 10 and the floor of 10 applies.
                if (i > target) {
                    int dist = i;
                    int speed = this.slideSpeed;
                    if (speed == -1) {
                        // Automatic speed is a third of the offset, at least 10 px. From offset 40
                        // toward -26 the steps are 13 and then 10: 27, 17, 7, -3, -13, -23, then
                        // clamped to -26.
                        i = dist / 3;
                        if (i < 10)
                            i = 10;
                    } else
                        i = speed;
                    // Clamping to the target prevents overshoot. The step that lands on the target
                    // still reports not at target.
                    if ((i = dist - i) < target)
                        i = target;
                    atTarget = false;
                }
                this.dialogOffset = i;
            } else {
                this.scrollOffset = 0;
                int i = this.dialogOffset;
                if (i < target) {
                    int dist = i;
                    int speed = this.slideSpeed;
                    if (speed == -1) {
                        i = dist / 3;
                        if (i < 10)
                            i = 10;
                    } else
                        i = speed;
                    // Mirror of the upward leg. From -208 toward 40 the offset climbs 10 px at a
                    // time to 32, then 32 / 3 gives 10 and the clamp stops it at 40.
                    if ((i = i + dist) > target)
                        i = target;
                    atTarget = false;
                }
                this.dialogOffset = i;
            }
            // atTarget stays true only when the dialog was already at targetOffset at the start of
            // this step. Each leg therefore takes one extra frame before it counts as a bounce.
            if (atTarget) {
                this.bounceCount++;
                if (this.bounceCount >= this.maxBounces
                        || this.targetOffset == 0)
                    this.animating = false;
                else {
                    // Each leg reverses direction and shrinks to two thirds, truncated toward
                    // zero: -60, 40, -26, 17, -11, 7, -4, 2, -1, 0. With maxBounces 10 and
                    // amplitude 60, both stopping conditions are first met on the tenth completed
                    // leg.
                    this.targetOffset = this.targetOffset * -2 / 3;
                    this.slidingUp = !this.slidingUp;
                }
            }
        }
    }

    /**
     * Draws the first queued notice as a dialog. It sizes the box from the wrapped lines, advances
     * the slide animation, fills and borders the box, draws the visible lines with scroll arrows,
     * and adds one or two sprite buttons according to the notice type. pendingNotice[1] is the
     * type and pendingNotice[2] the text.
     */
    private void drawDialog(Graphics g) {
        try {
            int maxX = this.screenWidth - 22;
            if (this.lines != null) {
                int lineCount = this.lines.size();
                // The height counts the lines plus one, capped at 5 rows, plus 30 px. With a 12 px
                // font, 3 lines give 78 and 8 lines give 90. While lines is still null, the height
                // from sizeChanged is used for that frame.
                if (lineCount + 1 <= 5)
                    lineCount++;
                else
                    lineCount = 5;
                this.dialogHeight = Theme.monospaceFont.getHeight()
                        * lineCount + 30;
            }
            this.stepAnimation();
            String[] pendingNotice = (String[]) this.state.pendingNotices
                    .elementAt(0);
            int type = Integer.parseInt(pendingNotice[1]);
            // Centres the box vertically in the manager's screen height, then shifts it by the
            // animated offset.
            int posY = this.dialogOffset
                    + ((this.state.screenHeight - this.dialogHeight) / 2);
            // The fill is clipped to the box. The clip is then reset to the full screen for the
            // borders, which are drawn outside the fill.
            g.setClip(8, posY, maxX + 4, this.dialogHeight);
            g.setColor(theme.getInt("DLG_FILL"));
            g.fillRect(8, posY, maxX + 4,
                    this.dialogHeight);
            g.setClip(0, 0, this.screenWidth,
                    this.screenHeight);
            g.setColor(theme.getInt("DLG_FILL"));
            g.drawRoundRect(4, posY - 4, maxX + 8,
                    this.dialogHeight + 8, 10, 10);
            g.setColor(theme.getInt("DLG_BORDER"));
            // Three nested borders at 1 to 3 px outside the fill, inside the outer round rectangle
            // drawn in the fill colour.
            for (int borderOffset = 1; borderOffset <= 3; borderOffset++) {
                g.drawRoundRect(8 - borderOffset, posY
                        - borderOffset, maxX + borderOffset * 2,
                        this.dialogHeight + borderOffset * 2, 10, 10);
            }
            int textStartY = posY + (Theme.monospaceFont.getHeight() >> 1);
            // Intersects with the full-screen clip, so the text is confined to the upper half of
            // the box plus 25 px, above the button band.
            g.clipRect(13, posY, maxX,
                    (this.dialogHeight >> 1) + 25);
            g.setColor(theme.getInt("DLG_TXT"));
            g.setFont(Theme.monospaceFont);
            int maxLineWidth;
            // Text is wrapped only while lines is null, so the wrapped lines stay cached for later
            // frames.
            if (this.lines == null) {
                maxLineWidth = maxX - 10;
                this.lines = ImageUtil.wrapText(pendingNotice[2], g
                        .getFont(), maxLineWidth, maxLineWidth);
            }
            boolean hasMore = false;
            // When the animation has stopped, moves scrollOffset by one font height plus 2 px per
            // frame until the selected line lies between textStartY and the lower limit, so
            // scrolling spreads over several frames. During the slide the text stays unscrolled.
            if (!this.animating) {
                int textY = textStartY + this.scrollOffset
                        + Theme.monospaceFont.getHeight()
                        * this.selectedIndex;
                int lowerLimit = textStartY + (this.dialogHeight >> 1) + 15;
                if (textY + Theme.monospaceFont.getHeight() <= lowerLimit) {
                    if (textY < textStartY) {
                        this.scrollOffset += Theme.monospaceFont
                                .getHeight() + 2;
                    }
                } else {
                    this.scrollOffset -= Theme.monospaceFont.getHeight() + 2;
                }
            } else {
                this.scrollOffset = 0;
            }
            int lineCount = this.lines.size();
            // Lines are drawn until the first one below the visible limit. That line is still
            // drawn (clipped), marks that more text follows, and ends the loop.
            for (int i = 0; i < lineCount; i++) {
                int lineY = textStartY + this.scrollOffset
                        + Theme.monospaceFont.getHeight() * i;
                g.drawString((String) this.lines.elementAt(i),
                        15, lineY, 20);
                if (lineY <= posY + (this.dialogHeight >> 1) + 15)
                    continue;
                hasMore = true;
                break;
            }
            // Arrows appear only when the text overflows: a down arrow unless the last line is
            // selected, and an up arrow unless the first is. Both use the cycling colour, which
            // advances once per such frame.
            if (hasMore) {
                g.setColor(this.currentColor);
                this.advanceGradient();
                int arrowX = 8 + maxX - 7;
                int arrowBaseY = posY + (this.dialogHeight >> 1) + 9;
                if (this.selectedIndex < lineCount - 1) {
                    g.fillTriangle(arrowX, arrowBaseY - 3,
                            arrowX + 6, arrowBaseY - 3, arrowX + 3,
                            arrowBaseY + 3);
                }
                arrowBaseY = posY + 5;
                if (this.selectedIndex != 0) {
                    g.fillTriangle(arrowX, arrowBaseY + 3,
                            arrowX + 6, arrowBaseY + 3, arrowX + 3,
                            arrowBaseY - 3);
                }
            }
            g.setClip(0, 0, this.screenWidth,
                    this.screenHeight);
            int fontHeight = g.getFont().getHeight();
            // The button row sits fontHeight + 11 px above the box bottom. The band behind it
            // reaches 5 px above the row and 4 px below the button height.
            int buttonY = posY + this.dialogHeight
                    - (3 + fontHeight + 8);
            int buttonHeight = fontHeight + 8;
            int buttonX = (this.screenWidth - 30) >> 1;
            g.setColor(theme.getInt("DLG_BORDER"));
            g.fillRect(8, buttonY - 5, maxX + 1,
                    buttonHeight + 9);
            g.setColor(theme.getInt("DLG_BTN_BORDER"));
            // Types 1 and 2 get two buttons, sprite frame 1 at the left and frame 2 at the right.
            // Any other type gets one centred button with frame 0. Each 34x28 border rectangle
            // leaves 2 px around the 30x24 sprite frame.
            if (type == 1 || type == 2) {
                g.setColor(theme.getInt("DLG_BTN_BORDER"));
                g.fillRect(10, buttonY - 2, 34, 28);
                this.buttonSprite.setFrame(1);
                this.buttonSprite.setPosition(12, buttonY);
                this.buttonSprite.paint(g);
                buttonX = (maxX - 30 + 6);
                g.fillRect(buttonX - 2, buttonY - 2, 34, 28);
                this.buttonSprite.setFrame(2);
                this.buttonSprite.setPosition(buttonX, buttonY);
                this.buttonSprite.paint(g);
            } else {
                g.setColor(theme.getInt("DLG_BTN_BORDER"));
                g.fillRect(buttonX - 2, buttonY - 2, 34, 28);
                this.buttonSprite.setFrame(0);
                this.buttonSprite.setPosition(buttonX, buttonY);
                this.buttonSprite.paint(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorStore.setErrorMessage(new StringBuffer().append(
                    "Error in DrawDialog method (Screen) ").append(
                    e.toString()).toString());
        }
    }

    /**
     * Paints the locked view: the message centred at mid-height and the lock icon at the top
     * right. At unlockStage 1 it also shows an Unlock label at the bottom right and switches the
     * message to the unlock prompt.
     */
    private void drawLockScreen(Graphics g) {
        g.setColor(16777215);
        g.setFont(Theme.mediumBoldFont);
        if (this.unlockStage == 1) {
            this.message = "Tekan Unlock";
            String unlockText = "Unlock";
            int unlockTextWidth = g.getFont().stringWidth(
                    "UnLock");
            g
                    .drawString(unlockText,
                            this.screenWidth - unlockTextWidth,
                            this.screenHeight - g.getFont().getHeight(),
                            20);
        }
        int messageWidth = g.getFont().stringWidth(this.message);
        g.drawString(this.message,
                (this.screenWidth - messageWidth) / 2, this.centerY, 20);
        g.drawImage(this.lockImage,
                this.screenWidth - this.lockImage.getWidth(), 0, 20);
    }

    /**
     * Drives three manager queues each frame, always using the first entry. The chat ticker is
     * drawn and animated but not removed here. The status entry becomes a banner and is removed
     * once drawOnlineBanner reports done. The notice scrolls left 2 px per frame and is removed
     * after its text leaves the screen.
     */
    private void drawNotifications(Graphics g) {
    	
        int tickerCount = this.state.chatTickers.size();
       
        if (tickerCount > 0) {
        	int position = 0;
            String[] ticker = (String[]) this.state.chatTickers
                    .elementAt(position);
            this.bannerWidth = this.screenWidth - 30;
            boolean done = false;
            done = this.drawTicker(g, ticker, done);
            // The gradient advances once per frame while any chat ticker shows, cycling the ticker
            // fill colour.
            this.advanceGradient();
            if (this.state.chatTickers.size() == 0)
                System.gc();
        }
        int banners = this.state.statusTickers.size();
        if (banners > 0) {
            String[] strings = (String[]) this.state.statusTickers
                    .elementAt(0);
            this.bannerWidth = this.screenWidth - 30;
            boolean done = false;
            done = this.drawOnlineBanner(g,
                    strings, done);
            if (done) {
                if (this.state.statusTickers.size() > 0)
                    this.state.statusTickers.removeElementAt(0);
                this.bannerFrames = 0;
                // Restarting 10 px higher than init did makes each later banner take 5 more frames
                // to slide in.
                this.bannerY = -this.bannerHeight - 10;
            }
            if (this.state.statusTickers.size() == 0)
                System.gc();
        }
      
        // An empty notice queue keeps marqueeX at the right edge, so the next notice enters from
        // there.
        banners = this.state.adTickers.size();
        if (banners > 0) {
            String[] nextAd = (String[]) this.state.adTickers
                    .elementAt(0);
            int adWidth = Theme.monospaceFont.stringWidth(nextAd[0]);
            this.drawNotice(g, nextAd);
            // A notice is removed once the right end of its text reaches x <= 0. On a 240 px
            // screen, a 100 px text needs (240 + 100) / 2 = 170 frames. The early return only
            // skips the decrement, which the reset would replace anyway.
            if (adWidth + this.marqueeX <= 0) {
                this.state.adTickers.removeElementAt(0);
                this.marqueeX = this.state.screenWidth;
                return;
            }
            this.marqueeX -= 2;
        } else
            this.marqueeX = this.state.screenWidth;
    }

    /**
     * Only direction repeats are replayed as presses, so holding a direction key keeps acting,
     * while repeats of other keys are ignored.
     */
    public final void keyRepeated(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN
                || gameAction == Canvas.UP)
            this.keyPressed(keyCode);
    }

    /**
     * Routes one key press. Positive codes are character codes, and each digit's group also takes
     * letters in both cases. Negative codes are device keys resolved through getGameAction and
     * KeyCodes. The handlers give the dialog priority, then the unlocked screens, then the lock
     * prompt.
     */
    public final void keyPressed(int keyCode) {
        try {
            // Refreshed before the input check, so any key press, even an ignored one, postpones
            // the auto-lock in drawFrame.
            this.state.focusTime = System.currentTimeMillis();
            if (!this.inputEnabled)
                return;
            if (keyCode > 0) {
                switch (keyCode) {
                // The pound key and O or P in either case. Outside a dialog, this opens the
                // manager's shortcut when unlocked, and only sets the lock prompt when locked.
                case 35:
                case 79:
                case 80:
                case 111:
                case 112:
                    if (!this.dialogVisible) {
                        this.keyPending = false;
                        if (!this.locked) {
                            this.state.showShortcut();
                            return;
                        } else
                            this.message = "Tekan(*)";
                    }
                    break;
                // The star group. Codes 42, 81, 87 and 119 set keyPending and cycle unlockStage 0,
                // 1, 0. The other codes here (0, 1, 3, 7, 9 and q) go to TopLogoCanvas while a key
                // is pending, and otherwise to the focused screen.
                case 42:
                case 48:
                case 49:
                case 51:
                case 55:
                case 57:
                case 81:
                case 87:
                case 113:
                case 119:
                    this.lastKey = keyCode;
                    if (keyCode == 42 || keyCode == 112 || keyCode == 119
                            || keyCode == 81 || keyCode == 87) {
                        this.keyPending = true;
                        this.unlockStage++;
                        if (this.unlockStage >= 2)
                            this.unlockStage = 0;
                    } else if (this.keyPending) {
                        this.state.getScreen("TopLogoCanvas").onKey(keyCode);
                        this.keyPending = false;
                    } else {
                        this.forwardKey(keyCode);
                    }
                    return;
                case 50:
                case 84:
                case 89:
                case 116:
                case 121:
                    this.handleUp();
                    this.keyPending = false;
                    return;
                case 52:
                case 68:
                case 70:
                case 100:
                case 102:
                    this.handleLeft();
                    this.keyPending = false;
                    return;
                case 53:
                case 71:
                case 72:
                case 103:
                case 104:
                    this.keyPending = false;
                    this.handleSelect();
                    return;
                case 54:
                case 74:
                case 75:
                case 106:
                case 107:
                    this.handleRight();
                    this.keyPending = false;
                    return;
                // The 8 group doesn't clear keyPending here. handleDown clears it itself, except
                // inside a dialog.
                case 56:
                case 66:
                case 86:
                case 98:
                case 118:
                    this.handleDown();
                    return;
                default:
                    break;
                }
            } else {
                // gameAction 0 means the code maps to no game action. Such keys are checked
                // against KeyCodes for soft keys, and -8 and -16 are passed to the focused screen.
                int gameAction = this.getGameAction(keyCode);
                if (gameAction == 0) {
                    if (KeyCodes.getInstance().isAltKey(keyCode)) {
                        this.handleRightSoftKey();
                    } else if (KeyCodes.getInstance().isSpecialKey(keyCode)) {
                        this.handleLeftSoftKey();
                    } else if (keyCode == -8 || keyCode == -16) {
                        this.forwardKey(keyCode);
                    }
                } else if (gameAction == Canvas.FIRE
                        && KeyCodes.getInstance().isAltKey(keyCode))
                    this.handleRightSoftKey();
                else if (gameAction == Canvas.FIRE
                        && KeyCodes.getInstance().isSpecialKey(keyCode)) {
                    // A FIRE code that KeyCodes lists as special acts as select only when the
                    // device names it SELECT, and otherwise as the left soft key. FIRE with an alt
                    // code has already gone to the right soft key.
                    String keyName = this.getKeyName(keyCode);
                    if (keyName.equals("SELECT"))
                        this.handleSelect();
                    else
                        this.handleLeftSoftKey();
                } else {
                	switch (gameAction) {
                        case Canvas.UP:
                            this.handleUp();
                            break;
                        case Canvas.LEFT:
                            this.handleLeft();
                            break;
                        case Canvas.RIGHT:
                            this.handleRight();
                            break;
                        case Canvas.DOWN:
                            this.handleDown();
                            break;
                        case Canvas.FIRE:
                            this.handleSelect();
                            return;
                	}
                }
                // Negative codes always end here. Positive codes the switch doesn't handle fall
                // out of it and do nothing.
                return;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorStore.setErrorMessage("Out of Memory in KeyPressed method (Screen)");
        }
    }

    /**
     * Returns 0 instead of throwing, since Canvas.getGameAction throws IllegalArgumentException
     * for an invalid key code. Callers treat 0 as no game action.
     */
    public final int getGameAction(int keyCode) {
        int action = 0;
        try {
            action = super.getGameAction(keyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return action;
    }

    /**
     * Left soft key. In a dialog it calls onSelect on the HelperDialogCanvas screen. When
     * unlocked, a pending star-group key locks the canvas, and otherwise the focused screen gets
     * onSelect after a collection request. When locked, it unlocks only at unlockStage 1. So key
     * 42 then the left soft key locks, and the same pair unlocks again. keyPending is cleared on
     * every path.
     */
    private void handleLeftSoftKey() {
        if (this.dialogVisible)
            this.state.getScreen("HelperDialogCanvas").onSelect();
        else if (!this.locked) {
            if (this.keyPending) {
	            this.locked = true;
	            this.message = "Key Locked";
	            this.unlockStage = 0;
            } else if (this.state.getFocusedScreen() != null) {
	            System.gc();
	            this.state.getFocusedScreen().onSelect();
            }
        } else if (this.unlockStage == 1) {
            this.unlockStage = 0;
            this.locked = false;
        }
        this.keyPending = false;

    }

    /**
     * Right soft key: calls onHide on the helper dialog screen when a notice shows, calls onHide
     * on the focused screen when unlocked, and only sets the prompt when locked.
     */
    private void handleRightSoftKey() {
        this.keyPending = false;
        if (this.dialogVisible)
            this.state.getScreen("HelperDialogCanvas").onHide();
        else if (!this.locked) {
            if (this.state.getFocusedScreen() != null)
                this.state.getFocusedScreen().onHide();
        } else
            this.message = "Tekan(*)";
    }

    /**
     * Select uses the same routing as the right soft key but calls onShow.
     */
    private void handleSelect() {
        this.keyPending = false;
        if (this.dialogVisible)
            this.state.getScreen("HelperDialogCanvas").onShow();
        else if (!this.locked) {
            if (this.state.getFocusedScreen() != null)
                this.state.getFocusedScreen().onShow();
        } else
            this.message = "Tekan(*)";
    }

    /**
     * Down. In a dialog it moves the selection one line down, stopping at the last line. Otherwise
     * a pending key sends code 56 to TopLogoCanvas, and with nothing pending the focused screen
     * gets onClear when unlocked.
     */
    private void handleDown() {
        if (!this.dialogVisible) {
            if (this.keyPending) {
                this.state.getScreen("TopLogoCanvas").onKey(56);
                this.keyPending = false;
            } else {
                this.keyPending = false;
                if (this.locked) {
                    this.message = "Tekan(*)";
                } else {
                    if (this.state.getFocusedScreen() != null)
                        this.state.getFocusedScreen().onClear();
                }
            }
        } else if (this.selectedIndex < this.lines.size() - 1)
            this.selectedIndex++;
    }

    /**
     * Up. In a dialog it moves the selection up, stopping at 0. Otherwise it sends code 50 to
     * TopLogoCanvas when a key is pending, or calls onDown on the focused screen when unlocked.
     */
    private void handleUp() {
        if (!this.dialogVisible) {
            if (this.keyPending) {
                this.state.getScreen("TopLogoCanvas").onKey(50);
                this.keyPending = false;
            } else {
                this.keyPending = false;
                if (this.locked) {
                    this.message = "Tekan(*)";
                } else {
                    if (this.state.getFocusedScreen() != null)
                        this.state.getFocusedScreen().onDown();
                }
            }
        } else if (this.selectedIndex != 0)
            this.selectedIndex--;
    }

    /**
     * Right does nothing while a dialog shows. Otherwise it sends code 52 to TopLogoCanvas when a
     * key is pending, or calls onUp on the focused screen when unlocked.
     */
    private void handleRight() {
        if (!this.dialogVisible) {
            if (this.keyPending) {
                this.state.getScreen("TopLogoCanvas").onKey(52);
                this.keyPending = false;
            } else {
                this.keyPending = false;
                if (!this.locked) {
                    if (this.state.getFocusedScreen() != null)
                        this.state.getFocusedScreen().onUp();
                } else
                    this.message = "Tekan(*)";
            }
        }
    }

    /**
     * Left is ignored in a dialog. Otherwise it sends code 54 to TopLogoCanvas when a key is
     * pending, or calls onFire on the focused screen when unlocked.
     */
    private void handleLeft() {
        if (!this.dialogVisible) {
            if (this.keyPending) {
                this.state.getScreen("TopLogoCanvas").onKey(54);
                this.keyPending = false;
            } else {
                this.keyPending = false;
                this.keyPending = false;
                if (!this.locked) {
                    if (this.state.getFocusedScreen() != null)
                        this.state.getFocusedScreen().onFire();
                } else
                    this.message = "Tekan(*)";
            }
        }
    }

    /**
     * getFocusedScreen is checked for null here, as in the other handlers.
     */
    private void forwardKey(int keyCode) {
        // While locked, keys that reach here only change the lock-screen prompt.
        if (!this.locked) {
            if (this.state.getFocusedScreen() != null)
                this.state.getFocusedScreen().onKey(keyCode);
        } else
            this.message = "Tekan(*)";
    }

    /**
     * Steps gradientIndex back and forth across gradientColors, repeating each end once. With 15
     * colours the index runs 0, 1, ..., 14, 14, 13, ..., 0, 0, 1, a period of 30 calls. The first
     * call from the initial state moves 0 to -1 and bounces back to 0.
     */
    private void advanceGradient() {
        if (this.gradientForward) {
            this.gradientIndex++;
            if (this.gradientIndex == this.gradientColors.length) {
                this.gradientIndex--;
                this.gradientForward = false;
            }
        } else {
            this.gradientIndex--;
            if (this.gradientIndex == -1) {
                this.gradientIndex = 0;
                this.gradientForward = true;
            }
        }
        this.currentColor = this.gradientColors[this.gradientIndex];
    }

    /**
     * Formats the current wall-clock hour and minute as two digits each, so 9:05 gives 09:05. It
     * stores newClock as the last update time unless it is -1.
     */
    private String formatClock(long newClock) {
        StringBuffer formattedClock = new StringBuffer();
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hours < 10) {
            formattedClock.append('0');
        }
        formattedClock.append(hours);
        formattedClock.append(":");
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        if (minutes < 10) {
            formattedClock.append('0');
        }
        formattedClock.append(minutes);
        if (newClock != -1L) {
            this.lastClockUpdate = newClock;
        }
        return formattedClock.toString();
    }

    /**
     * Draws the clock text centred, with its bottom at 99 percent of the screen height, over a
     * filled background rectangle.
     */
    private void drawClock(Graphics graphics) {
        graphics.setFont(Theme.monospaceFont);
        this.currentTimeMillis = System.currentTimeMillis();

        // refresh the clock text once the minute has changed
        if (this.currentTimeMillis/60000 > lastClockUpdate/60000) {
            // clockText is null until this first runs. Because lastClockUpdate starts at 0, the
            // first call always formats.
            clockText = formatClock(currentTimeMillis);
        }

        int x, y, width, height;

        width = graphics.getFont().stringWidth(clockText);
        x = (this.screenWidth - width) / 2;
        y = this.screenHeight - graphics.getFont().getHeight();
        y -= 4;
        height = this.screenHeight - graphics.getFont().getHeight();
        height += 4;

        graphics.setColor(1981563);
        graphics.fillRect(x, y, width, height);

        graphics.setColor(16777215);
        graphics.drawString(clockText, x, this.screenHeight
                * 99 / 100, Graphics.BOTTOM | Graphics.LEFT);
    }
}
