package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import sms.SmsBilling;

/**
 * Starts the real MIDlet once per JVM in MicroEmulator's headless mode, then stops its loop so
 * that the tests alone tick the game: each key is pressed and followed by one tick.
 */
final class Phone {
    static GameCore game;

    /**
     * The game as it started (saved to slot 9 before any test changed it), on the scene with the
     * menu just opened and the SMS stand-in as shipped.
     */
    static synchronized GameCore openMenu() {
        if (game == null) {
            Headless.main(new String[]{"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "Program.jad", "Engine.Midlet"});
            game = GameScreen.game;
            game.stop();
            game.world.save(9, 0);
        }
        SmsBilling.sent = false;
        game.showHelp(false);
        for (int i = 0; i < 20 && (game.world.busy || game.world.dialogs.count() > 0); i++) {
            press(-7);
        }
        game.world.load(9);
        game.setStage(4);
        game.tick();
        press(-6);
        return game;
    }

    static MenuPanel menu() {
        return (MenuPanel) game.screen;
    }

    /**
     * A soft key (-6, -7) or a Canvas game action (UP, DOWN, LEFT, RIGHT, FIRE), then a tick.
     */
    static void press(int key) {
        int code = key < 0 ? key : game.getKeyCode(key);
        game.keyPressed(code);
        game.keyReleased(code);
        game.tick();
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * What the phone shows, row by row, as 0xRRGGBB.
     */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        game.paint(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 16777215;
        }
        return rgb;
    }

    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
    static final int FIRE = Canvas.FIRE;
}
