/*
 * Runs a camera screen where the user opens a viewfinder, takes a snapshot, and sends the picture
 * either as a shared photo or as an avatar. The state field tracks the flow: 0 means no
 * viewfinder, 1 means the viewfinder opened by the new command is running, and 2 means a snapshot
 * is held in photoData. The canvas commands are swapped to match each state. show or setTarget
 * builds the canvas once and displays it. new calls startPlayer, start runs captureSnapshot on a
 * worker thread, ok calls submit, and back tears everything down. captureSnapshot and
 * commandAction are both synchronized on this object, so a capture and a back command never run at
 * the same time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraScreen implements CommandListener {

    /**
     * Filled lazily by getInstance, so fields such as target, photoData and cameraSupported carry
     * over from one visit to the next.
     */
    public static CameraScreen instance;

    /**
     * Built on first use by show or setTarget. Back and a finished avatar upload set it to null,
     * so the next visit builds a fresh canvas with the first set of commands.
     */
    public Canvas canvas;
    
    /**
     * Read once at construction; only its platform string is used here, to decide camera support.
     */
    public AppController session = AppController.getInstance();
    
    private Player player;
    
    private VideoControl videoControl;
    
    /**
     * Back, new, choose and ok are on the canvas from the start. startPlayer swaps new, choose and
     * ok for start while the viewfinder runs, and a successful capture swaps them back.
     */
    private Command newCommand = new Command("Baru", Command.SCREEN, 1), okCommand = new Command("Ok", Command.SCREEN, 1), chooseCommand = new Command("Pilih file", Command.SCREEN, 1), startCommand = new Command("Mulai", Command.SCREEN, 1), backCommand = new Command("Kembali", Command.BACK, 1);
     
    public Image photoImage;
    
    /**
     * Encoded snapshot bytes; paintScreen decodes them into photoImage only when needed.
     */
    public byte[] photoData;
    
    public String userId;
    
    public static int backgroundColor = 16777215;
    
    /**
     * Only ever set to true here, never back to false, so once enabled it stays enabled for the
     * life of the instance.
     */
    public boolean cameraSupported;
    
    public short state;
    
    /**
     * When not null, it replaces the camera-support text in paintScreen; show, setTarget and
     * startPlayer clear it.
     */
    public String statusMessage;
    
    public Image placeholderImage;
    
    public boolean hasPhoto;
    
    /**
     * Picks what submit does: "SharePhoto" sends the photo, "AVATAR_UPLOAD" uploads an avatar. It
     * is also passed to the file list opened by the choose command.
     */
    public String target;
    
    public CameraScreen() {
        
        
    }
    
    public static CameraScreen getInstance() {
        if(instance == null) {
            instance = new CameraScreen();
        }
        
        return instance;
    }
    
    /**
     * Opens the given capture locator in a player drawn full screen on the canvas, and shows only
     * start beside back while the preview runs.
     */
    private void startPlayer(final String mediaUrl) {
        this.statusMessage = null;
        
        // MIDP ignores removing a command that is not on the displayable, so these calls are
        // harmless when the commands are already gone.
        this.canvas.removeCommand(this.newCommand);
        this.canvas.removeCommand(this.chooseCommand);
        this.canvas.removeCommand(this.okCommand);
        this.canvas.addCommand(this.startCommand);
        
        // Keeps paintScreen from drawing the previous photo over the live preview.
        this.hasPhoto = false;
        try {
            this.player = Manager.createPlayer(mediaUrl);
            // Controls are only available once the player is realized, so realize must come before
            // getControl.
            this.player.realize();
            
            this.videoControl = (VideoControl)this.player.getControl("VideoControl");
            this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this.canvas);
            // A placement failure is caught on its own, so the preview still shows at the device's
            // default position and size.
            try {
                this.videoControl.setDisplayLocation(0, 0);
                this.videoControl.setDisplaySize(ScreenManager.getInstance().screenWidth, ScreenManager.getInstance().screenHeight);
            }
            catch (MediaException e) {
                e.printStackTrace();
            }

            this.videoControl.setVisible(true);
            this.player.start();
        }
        catch (IOException e) {
            e.printStackTrace();
            // No viewfinder: start gives the message instead of a capture.
            this.state = 0;
        }
        catch (MediaException e) {
            e.printStackTrace();
            if (this.player != null) {
             this.player.close();
             this.player = null;
            }

            if (this.videoControl != null) {
                this.videoControl = null;
            }

            // fall back to the video locator once
            if (!"capture://video".equals(mediaUrl)) {
                this.startPlayer("capture://video");
            } else {
                this.state = 0;
            }
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Displays the canvas, creating it on first use, then enables the camera only when the device
     * reports snapshot encodings. A platform starting with "Nokia" or "Sony" also needs
     * supports.video.capture to be "true"; any other platform qualifies on the encodings alone.
     */
    public final void show() {
        this.statusMessage = null;
        // prepare the canvas
        if(canvas == null) {
            canvas = new Canvas() {

                public final void paint(Graphics g) {
                    paintScreen(g);
                }
            };
            
            this.canvas.addCommand(this.backCommand);
            this.canvas.addCommand(this.newCommand);
            this.canvas.addCommand(this.chooseCommand);
            this.canvas.addCommand(this.okCommand);
            
            this.canvas.setCommandListener(this);
            
        }

        AppController.getInstance().showDisplayable(canvas);

        // A photo kept from an earlier visit is dropped only on devices that report snapshot
        // encodings.
        if(System.getProperty("video.snapshot.encodings") != null) {
            if(photoData != null) {
                photoData = null;
            }
           
            if((!this.session.platform.startsWith("Nokia") && !this.session.platform.startsWith("Sony")) || "true".equals(System.getProperty("supports.video.capture"))) {
                this.cameraSupported = true;
            }
            
        }
        
    }
    
    /**
     * Does the same work as show, but first records the target and account and resets state to 0.
     * show leaves state as it was.
     */
    public final void setTarget(String target, String account) {
        this.statusMessage = null;
        state = 0;
        this.target = target;
        this.userId = account;
       
        if(canvas == null) {
            canvas = new Canvas() {

                public final void paint(Graphics g) {
                    paintScreen(g);
                }
            };
            
            this.canvas.addCommand(this.backCommand);
            this.canvas.addCommand(this.newCommand);
            this.canvas.addCommand(this.chooseCommand);
            this.canvas.addCommand(this.okCommand);
            
            this.canvas.setCommandListener(this);
            
        }

        AppController.getInstance().showDisplayable(canvas);
        
        
        if(System.getProperty("video.snapshot.encodings") != null) {
            if(photoData != null) {
                photoData = null;
            }

            if((!this.session.platform.startsWith("Nokia") && !this.session.platform.startsWith("Sony")) || "true".equals(System.getProperty("supports.video.capture"))) {
               this.cameraSupported = true;
            }
            
        }
        
    }
    
    /**
     * Fills the background, then draws one line of text centred on the canvas, with statusMessage
     * taking priority. If a photo is held, it is drawn centred on top of that text.
     */
    public final void paintScreen(Graphics g) {
        g.setColor(backgroundColor); //White
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        
        String text = null;
        
        if(this.cameraSupported) {
            text = "Silahkan pilih foto";
        } else {
            text = "Tidak bisa menggunakan kamera";
        }
        
        if(this.statusMessage != null) {
            text = this.statusMessage;
        }
        
        
        // Centring example: with a canvas 240 wide and text 100 wide, x = (240 - 100) / 2 = 70.
        int textWidth = g.getFont().stringWidth(text);
        int textHeight = g.getFont().getHeight();

        g.setColor(0);
        g.drawString(text, (canvas.getWidth() - textWidth) / 2, (canvas.getHeight() - textHeight) / 2, Graphics.TOP | Graphics.LEFT);
        if(this.hasPhoto && this.photoData != null) {
            // The decoded image is cached until a new capture, back, or an upload sets photoImage
            // to null.
            if(this.photoImage == null) {
                this.photoImage = Image.createImage(this.photoData, 0, this.photoData.length);
            }

            int imageWidth = this.photoImage.getWidth();
            int imageHeight = this.photoImage.getHeight();
            g.drawImage(this.photoImage, (canvas.getWidth() - imageWidth) / 2, (canvas.getHeight() - imageHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Capture runs on its own thread so the blocking snapshot call does not stall the start
     * command; back waits for it, as captureSnapshot and commandAction share the lock.
     */
    private void startCapture() {
        Thread captureProcess = new Thread() {
            public final void run() {
                // Asks first for jpeg at height 120 and width 160; captureSnapshot falls back to
                // other sizes and formats from there.
                captureSnapshot(120, 160, "jpeg");
            }
        };
        
        captureProcess.start();
    }
    
    /**
     * Tries formats in a fixed order, calling itself again on each failure. The synchronized lock
     * is reentrant, so these recursive calls do not block. Trace: jpeg at 120x160 returns null, so
     * it retries jpeg at the source size. A MediaException or OutOfMemoryError on any jpeg try
     * moves to png. A png failure ends in refuseSnapshot.
     */
    public final synchronized void captureSnapshot(int photoHeight, int photoWidth, String format) {
        // Back, or a capture started by a second start, came first: nothing is left to capture.
        if (this.state != 1) return;
        try {
            byte[] snapshot = null;
            if (format.equals("png")) {
                // A null type asks JSR 135 for its default PNG snapshot, so the size arguments
                // play no part in this branch.
                snapshot = this.videoControl.getSnapshot((String)null);
            } else {
               // With the first call's arguments this builds "encoding=jpeg&height=120&width=160".
               snapshot = this.videoControl.getSnapshot("encoding=" + format + "&height=" + photoHeight + "&width=" + photoWidth);
               if (format.equals("jpeg")) {
               }
            }

            System.gc();
            if (snapshot == null) {
               this.captureSnapshot(videoControl.getSourceHeight(), videoControl.getSourceWidth(), "jpeg");
            } else {
               // Stopping and closing the player frees the camera once the bytes are held.
               this.player.stop();
               this.player.close();
               this.photoData = snapshot;
               // Clearing the cached image makes the next paint decode the new bytes.
               this.photoImage = null;
               this.hasPhoto = true;
               state = 2;
               
               this.canvas.removeCommand(this.startCommand);
               this.canvas.addCommand(this.newCommand);
               this.canvas.addCommand(this.chooseCommand);
               this.canvas.addCommand(this.okCommand);
               this.canvas.repaint();
            }
        } catch (MediaException e) {
         e.printStackTrace();
         if (format.equals("png")) {
             this.refuseSnapshot();
             return;
         }
         // Retries as png at the source size after any jpeg media error.
         this.captureSnapshot(videoControl.getSourceHeight(), videoControl.getSourceWidth(), "png");
        } catch (OutOfMemoryError e) {
         e.printStackTrace();
         System.gc();
         if (format.equals("png")) {
             this.refuseSnapshot();
             return;
         }
         // Retries as png after freeing memory, because the encoded jpeg request may be what ran
         // out of memory.
         this.captureSnapshot(videoControl.getSourceHeight(), videoControl.getSourceWidth(), "png");
        }
    }
    
    /**
     * PNG is the last format tried: when the device refuses it too, the viewfinder gives way to
     * the message and start may try again.
     */
    private void refuseSnapshot() {
        this.statusMessage = "Tidak bisa menggunakan kamera";
        // The preview is drawn over the canvas, so it must be hidden for the message painted by
        // paintScreen to show.
        this.videoControl.setVisible(false);
        this.canvas.repaint();
    }
    
    /**
     * Sends "AVATAR|SET|", the byte count, "|", the photo bytes and a closing "|". For example, a
     * 2048-byte photo goes out as "AVATAR|SET|2048|" followed by the bytes and "|". Nothing
     * happens when no photo is held.
     */
    private void uploadAvatar() {
        this.photoImage = null;
        if(this.photoData != null) {
            // The screen switches back to the main canvas and the top stacked screen before the
            // bytes are sent.
            AppController.getInstance().initCanvas();
            ScreenManager.getInstance().focusLast();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            
            try {
                stream.write("AVATAR|SET|".getBytes());
                stream.write(String.valueOf(this.photoData.length).getBytes());
                stream.write("|".getBytes());
                stream.write(this.photoData);
                stream.write("|".getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }

            AppController.getInstance().session.sendBytes(stream.toByteArray());
            // Dropping the canvas makes the next show rebuild it with the first set of commands.
            this.photoData = null;
            this.state = 0;
            this.canvas = null;
        }
    }
    
    /**
     * Dispatches first on command type, then on command identity. Start only captures in state 1
     * and ok only submits in state 2; in any other state they just set the status message.
     */
    public final synchronized void commandAction(Command cmd, Displayable displayable) {
        if (cmd.getCommandType() == Command.SCREEN) {
            if (cmd == this.startCommand) {
                if (this.state == 1) {
                    this.startCapture();
                } else {
                    this.statusMessage = "Tidak bisa menggunakan kamera";
                }
            } else if (cmd == this.okCommand) {
                if (this.state == 2) {
                    this.submit();
                    AppController.getInstance().initCanvas();
                } else {
                    this.statusMessage = "Belum ada yang terpilih";
                }
            } else if (cmd == this.newCommand) {
                this.state = 1;
                // State is set to 1 before startPlayer so that a failure inside it can lower state
                // back to 0.
                this.startPlayer("capture://image");
            } else if (cmd == this.chooseCommand) {
                AppController.getInstance().initCanvas();
                AppController.getInstance().showFileList(this.target);
            }
        } else if (cmd.getCommandType() == Command.BACK) {
            // photoData is cleared only when a player exists, so a photo picked without opening
            // the viewfinder survives back.
            if (this.player != null) {
                this.player.close();
                this.player = null;
                this.videoControl = null;
                this.photoData = null;
            }
            this.photoImage = null;
            this.state = 0;
            // With the canvas gone, the repaint below is skipped and the next show builds a new
            // canvas.
            this.canvas = null;
            AppController.getInstance().initCanvas();
            ScreenManager.getInstance().focusLast();
        }

        if (this.canvas != null) {
            this.canvas.repaint();
        }
    }
    
    /**
     * target must already be set by setTarget; a null target makes the equals call throw. Any
     * target other than the two handled here does nothing.
     */
    private void submit() {
        if(this.target.equals("SharePhoto")) {
            if(this.photoData != null) {
                try {
                    AppController.getInstance().session.sendPhoto(userId, photoData.length, photoData);
                }catch(IOException e) {
                    e.printStackTrace();
                }
            }
        } else if(this.target.equals("AVATAR_UPLOAD")) {
            this.uploadAvatar();
        }
    }
}
