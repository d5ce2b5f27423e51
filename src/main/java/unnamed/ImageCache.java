package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCache
{

    public static ImageCache instance;
    public Hashtable sprites, images;

    public ImageCache()
    {
        sprites = new Hashtable();
        images = new Hashtable();
    }

    public static ImageCache getInstance()
    {
        if ( instance == null )
        {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
    loads image from jar or record store
     * @param file filename
     * @return sprite loaded
     */
    public final Sprite getSprite( String file )
    {
        Sprite sp = null;

        if ( sprites.containsKey( file ) )
        {
            sp = (Sprite)sprites.get( file );
        }
        else
        {
            Image imgz = null;
            try
            {
                // The resource path is tried first; if that fails, loadImage also checks its cache
                // and the record store.
                imgz = Image.createImage( file );
            }
            catch ( IOException e )
            { }
            if ( imgz == null )
            {
                imgz = loadImage( file );
            }

            if ( imgz != null )
            {
                // Frames are square with the image width as their side, so a vertical strip splits
                // into width-by-width frames.
                int fr = 1 * imgz.getWidth();
                sp = new Sprite( imgz, fr, fr );
                // Only successful loads are cached, so a missing file is looked up again on every
                // call.
                sprites.put( file, sp );
            }
        }
        return sp;
    }

    /**
     * gets image from hashtable
     * @param file image name
     * @return image
     */
    private Image getCachedImage( String file )
    {
        return (Image)images.get( file );
    }

    /**
    put image to hashtable image
     * @param file image name
     * @param img image
    */
    public final void putImage( String file, Image img )
    {
        images.put( file, img );
    }

    /**
    loads image from jar or record store or hashtable, stores to hashtable image cache
     * @param file image name
     * @return image
    */
    public final Image loadImage( String file )
    {
        Image imgz = null;

        if ( images.containsKey( file ) )
        {
            imgz = getCachedImage( file );
        }
        else
        { // try to load from jar first
            try
            {
                imgz = Image.createImage( file );
            }
            catch ( IOException e )
            { }
            // jar failed, load from rms
            if ( imgz == null )
            {
                byte[] pictureBytes;

                // load from rms "FileSystem"
                pictureBytes = RmsStore.getInstance().readRecord( "FileSystem", file, true );
                if ( pictureBytes != null )
                {
                    // The bytes must be a format Image.createImage can decode; otherwise it throws
                    // an unchecked exception here.
                    imgz = Image.createImage( pictureBytes, 0, pictureBytes.length );
                }
                else
                {
                    System.out.println( "File also not in RMS: " + file );
                }
            }
            if ( imgz != null )
            {
                putImage( file, imgz );
            }
        }
        return imgz;
    }
}
