/*
 * Entry point that hands its work to the shared AppController. The constructor fetches the
 * controller, and startApp runs init only once per instance because of the started flag. init then
 * links the controller back to this midlet before initialising it.
 */
package org.d3s.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppController;

/**
 * Main Application class
 */
public class YBMidlet extends MIDlet
{

    public boolean started = false;
    public AppController controller = null;

    public YBMidlet()
    {
        controller = AppController.getInstance();
    }

    public void startApp()
    {
        if ( !started )
        {
            init();
            started = true;
        }
    }

    public void pauseApp()
    {

    }

    public void destroyApp( boolean unconditional )
    {
        notifyDestroyed();
    }

    public void exitApp()
    {
        getDisplay().setCurrent( null );
        destroyApp( true );
    }

    public Display getDisplay()
    {
        return Display.getDisplay( this );
    }

    public void init()
    {
        controller.midlet = this;

        // When isMenuVisible is set, only the canvas is rebuilt and the flag is cleared; otherwise
        // the controller gets a full init.
        if ( !controller.isMenuVisible )
        {
            controller.init();
        }
        else
        {
            controller.initCanvas();
            controller.isMenuVisible = false;
        }
    }
}
