/*
 * Hosts the game as a MIDP MIDlet: the constructor publishes a static instance, then creates,
 * shows and starts the MainCanvas when nothing is on screen yet, and later lifecycle calls are
 * forwarded to that canvas.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Midlet extends MIDlet
{
    public static Midlet instance;
    public MainCanvas canvas;
    
    public Midlet()
    {
        instance = this;

        Display display = Display.getDisplay(this);
        Displayable previous = display.getCurrent();
        
        if (previous == null)
        {
            canvas = null;
            canvas = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
        else
        {
            canvas.showNotify();
        }
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final void shutdown()
    {
        // The canvas is stopped before the references are dropped, and notifyDestroyed comes last
        // to tell the platform the MIDlet has ended.
        if (canvas != null)
        {
            canvas.stop();
        }
        canvas = null;
        instance = null;
        notifyDestroyed();
    }

    public final void postToUi(Runnable r)
    {
        Display display = Display.getDisplay(this);
        display.callSerially(r);
    }

    public final void pauseApp()
    {
        canvas.hideNotify();
    }

    public final void startApp()
    {
    }
}
