/*
 * Keeps one shared instance that plays MIDI sound through two players. The splash player is built
 * from a bundled resource. The tone player is built from a "type|file" setting read from RmsStore
 * when the instance is created. play creates the tone player lazily, prefetches it and takes its
 * VolumeControl, then rewinds and starts it on each call; setTone drops the player and saves the
 * new choice. Once a MediaException clears the static playable flag, neither method starts
 * anything again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    private static MusicPlayer instance;
    public String toneType;
    public String toneFile;
    public Player player;
    public VolumeControl volumeControl;
    /**
     * Set false by MediaException during player creation; no shown code sets it back to true.
     */
    private static boolean playable = true;
    public Player splashPlayer;

    private MusicPlayer()
    {
        this.toneType = "preset";
        this.splashPlayer = null;
        // The stored value must contain "|"; for example, "preset|ybmsg.mid" splits into type
        // "preset" and file "ybmsg.mid".
        String toneString = RmsStore.getInstance().readString("mainSettings", "defaultTone", "preset|ybmsg.mid");
        this.toneType = toneString.substring(0, toneString.indexOf("|"));
        this.toneFile = toneString.substring(toneString.indexOf("|") + 1, toneString.length());
    }

    public static MusicPlayer getInstance()
    {
        if (instance == null)
        {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Creates the splash player on first use. start is in a finally block, so it is tried even
     * when realize fails; exceptions from either are ignored.
     */
    public final void playSplash()
    {
        if (this.splashPlayer == null)
        {
            InputStream is = getClass().getResourceAsStream("/files/splash.mid");
            try
            {
                this.splashPlayer = Manager.createPlayer(is, "audio/midi");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (MediaException e)
            {
                e.printStackTrace();
                playable = false;
            }
        }
        if (playable)
        {
            try
            {
                this.splashPlayer.realize();
            }
            catch (MediaException e) { }
            finally
            {
                try
                {
                    this.splashPlayer.start();
                }
                catch (MediaException e) { }
            }
        }
    }

    public final void stopSplash()
    {
        try
        {
            if (this.splashPlayer != null)
            {
                this.splashPlayer.stop();
                // Nulling the player makes the next playSplash create it again.
                this.splashPlayer = null;
            }
        }
        catch (MediaException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With isSplash and a "preset" type, the tone is loaded from /files/ plus toneFile; with
     * another type, toneType itself is passed to createPlayer as a locator. Without isSplash, the
     * resource file is used.
     */
    public final void play(int vol, boolean isSplash)
    {
        if (this.player == null)
        {
            try
            {
                if (isSplash)
                {
                    if (this.toneType.equals("preset"))
                    {
                        InputStream is = getClass().getResourceAsStream("/files/" + this.toneFile);
                        this.player = Manager.createPlayer(is, "audio/midi");
                    }
                    else
                    {
                        this.player = Manager.createPlayer(this.toneType);
                    }
                }
                else
                {
                    InputStream is = getClass().getResourceAsStream("/files/" + this.toneFile);
                    this.player = Manager.createPlayer(is, "audio/midi");
                }
                // Prefetch comes before getControl so the volume control can be obtained from a
                // ready player.
                this.player.prefetch();
                this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
            }
            catch (MediaException e)
            {
                e.printStackTrace();
                playable = false;
            }
            catch (IOException e)
            {
                this.player = null;
                // The retry passes isSplash false, so it loads the resource file and cannot reach
                // the locator branch again; toneType is reset only after it.
                play(vol, false);
                this.toneType = "preset";
                e.printStackTrace();
            }
        }

        if (playable)
        {
            try
            {
                // Every call rewinds to the start and restarts the tone at the given level.
                this.volumeControl.setLevel(vol);
                this.player.setMediaTime(0L);
            }
            catch (MediaException e) { }
            finally
            {
                try
                {
                    this.player.start();
                }
                catch (MediaException e2) { }
            }
        }
    }

    public final void setTone(String fileName)
    {
        // Null or empty names leave the current tone and setting unchanged.
        if ((fileName != null) && (!fileName.equals("")))
        {
            // Dropping the player makes the next play build a new one for this file; the choice is
            // saved in "type|file" form. The old player is closed first, so it frees its audio.
            if (this.player != null) this.player.close();
            this.player = null;
            this.toneFile = fileName;
            this.toneType = "preset";
            String tone = "preset|" + fileName;
            RmsStore.getInstance().writeRecord("mainSettings", "defaultTone", tone.getBytes(), 'S');
        }
    }
}
