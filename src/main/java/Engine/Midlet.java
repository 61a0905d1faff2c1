package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;

/**
 * The MIDlet the phone starts. It creates the GameCore once and shows it; pausing stops the
 * game loop and starting again resumes it.
 */
public final class Midlet extends MIDlet {
    private static Midlet instance;
    private GameCore game;

    /**
     * Reads an application property (from the descriptor), such as the SMS-Intro cheat lines.
     */
    public static String getProperty(String name) {
        return instance.getAppProperty(name);
    }

    protected void startApp() {
        instance = this;
        if (game == null) {
            game = new GameCore(this);
        }
        Display.getDisplay(this).setCurrent(game);
        game.start();
    }

    protected void pauseApp() {
        game.stop();
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
    }

    /**
     * Ends the MIDlet; the caller has already ended the game loop.
     */
    public void exit() {
        notifyDestroyed();
    }
}
