package unnamed;

import Engine.Midlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and its loop. Each tick runs the world's script, updates the current
 * screen and paints it into a 240x320 buffer, with the open dialog and the help text on top. Keys
 * go to the help text or the open dialog if any, else to the current screen.
 */
public final class GameCore extends Canvas implements Runnable {
    public static Magic magic;
    public World world;
    public Achievements achievements = new Achievements();
    public Scene scene = new Scene();
    /**
     * Painted and updated by the menu on pages 14..17.
     */
    public GameScreen subScreen;
    public SoundPlayer player = new SoundPlayer();
    private final Midlet midlet;
    private final Image buffer = Image.createImage(240, 320);
    /**
     * The current screen; the tests read it.
     */
    GameScreen screen;
    private boolean helpShown;
    private volatile boolean running;
    private volatile boolean exiting;
    private Thread thread;
    private static final String HELP = "方向键移动光标，确定键选择，左软键打开菜单，右软键返回。菜单中左右键切换页面，确定键或下键进入页面。";

    public GameCore(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        GameScreen.game = this;
        world = new World(this);
        magic = new Magic(world);
        DrawUtil.applySettings(false, this, 1);
        setStage(4);
    }

    /**
     * Makes a stage current; stage 4 is the scene.
     */
    public void setStage(int stage) {
        if (stage == 4) {
            setScreen(scene);
        }
    }

    public synchronized void setScreen(GameScreen next) {
        if (screen != null) {
            screen.releaseResources();
        }
        screen = next;
        screen.loadResources();
    }

    public void showHelp(boolean shown) {
        helpShown = shown;
    }

    /**
     * Ends the loop; the loop then ends the MIDlet, so that no frame waits on a destroyed display.
     */
    public void exit() {
        exiting = true;
        running = false;
    }

    public void start() {
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Ends the loop and waits for it, so no tick runs after this returns.
     */
    public void stop() {
        running = false;
        try {
            if (thread != null && thread != Thread.currentThread()) {
                thread.join();
            }
        } catch (InterruptedException e) {
        }
    }

    public void run() {
        while (running) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        if (exiting) {
            midlet.exit();
        }
    }

    public synchronized void tick() {
        world.update();
        screen.update();
        Graphics graphics = buffer.getGraphics();
        screen.paintScreen(graphics);
        graphics.setClip(0, 0, 240, 320);
        world.dialogs.paint(graphics);
        if (helpShown) {
            DrawUtil.fillPanel(graphics, 10, 60, 220, 200, DrawUtil.panelColors);
            graphics.setColor(16777215);
            int perLine = 200 / TextMetrics.charWidth;
            for (int n = 0; n < HELP.length(); n++) {
                graphics.drawChar(HELP.charAt(n), 20 + n % perLine * TextMetrics.charWidth, 70 + n / perLine * TextMetrics.lineHeight, 20);
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, 20);
    }

    protected synchronized void keyPressed(int keyCode) {
        if (helpShown) {
            helpShown = false;
        } else if (world.dialogs.count() > 0) {
            world.dialogs.handleKey(keyCode);
        } else {
            screen.handleKey(keyCode);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        screen.onKeyUp(keyCode);
    }

    /**
     * Reads a UTF-8 data file of the program: one String[] of space-separated words per line,
     * skipping empty lines and lines starting with '#'.
     */
    public static Vector readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = GameCore.class.getResourceAsStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            for (int start = 0, end; start < text.length(); start = end + 1) {
                if ((end = text.indexOf('\n', start)) < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end).trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                Vector words = new Vector();
                for (int from = 0, space; from < line.length(); from = space + 1) {
                    if ((space = line.indexOf(' ', from)) < 0) {
                        space = line.length();
                    }
                    if (space > from) {
                        words.addElement(line.substring(from, space));
                    }
                }
                String[] array = new String[words.size()];
                words.copyInto(array);
                lines.addElement(array);
            }
        } catch (Exception e) {
        }
        return lines;
    }
}
