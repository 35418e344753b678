package monkey;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameDisplay;
import unnamed.GameScreen;
import unnamed.ResourceLoader;

/**
 * The MIDlet: sets up the resource loader and the game screen and runs the game loop in a
 * thread of its own.
 */
public final class Monkey extends MIDlet implements Runnable {
    private GameScreen screen;
    private boolean destroyed;

    protected void startApp() {
        // startApp runs again after every pause; the screen and the loop thread are made only on
        // the first call, so a resume starts no second loop.
        if (screen != null) {
            return;
        }
        String version = getAppProperty("MIDlet-Version");
        if (version != null) {
            GameDisplay.versionText = version;
        }
        GameDisplay.exitUrl = getAppProperty("MIDlet-Info-URL");
        // The "more" option shows only when the descriptor gives a URL to open.
        GameDisplay.extraOption = GameDisplay.exitUrl != null;
        GameDisplay.resources = new ResourceLoader();
        screen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(screen);
        new Thread(this).start();
    }

    /**
     * The screen's hideNotify pauses the game.
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameDisplay.quitRequested = true;
    }

    public void run() {
        screen.loop();
        // Reached once the loop sees quitRequested, so the MIDlet is left however the loop ended.
        quitApp();
    }

    public void quitApp() {
        // quitApp can be reached from run and from exitToURL; destroyed makes notifyDestroyed run
        // only once.
        if (!destroyed) {
            destroyed = true;
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /**
     * Opens url on the phone, then quits.
     */
    public void exitToURL(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
        // Quits even when the platform could not open the URL.
        quitApp();
    }
}
