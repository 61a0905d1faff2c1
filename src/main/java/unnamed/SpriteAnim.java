package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation loaded from a .sp2 data file and its .png image. The file is a list of actions of
 * frames, one element per line:
 * "action" starts an action, "frame" starts a frame of it, "piece SX SY W H DX DY" draws that part
 * of the image at (x + DX, y + DY), and "point X Y" and "box X Y W H" add the frame's next point
 * and box, relative to where the animation is drawn.
 */
public final class SpriteAnim {
    private Image image;
    /**
     * Each frame is a Vector[3] of pieces, points and boxes, each an int[] per line.
     */
    private Vector frames = new Vector();
    /**
     * Each action is a Vector of Integer frame numbers.
     */
    private Vector actions = new Vector();
    private final boolean loop;
    private int action;
    private int frame;

    public SpriteAnim(String dataPath, String imagePath, boolean loop) throws IOException {
        this.image = Image.createImage(imagePath + ".png");
        this.loop = loop;
        Vector lines = GameCore.readLines(dataPath);
        Vector[] current = null;
        for (int i = 0; i < lines.size(); i++) {
            String[] words = (String[]) lines.elementAt(i);
            if (words[0].equals("action")) {
                actions.addElement(new Vector());
            } else if (words[0].equals("frame")) {
                current = new Vector[]{new Vector(), new Vector(), new Vector()};
                ((Vector) actions.lastElement()).addElement(new Integer(frames.size()));
                frames.addElement(current);
            } else {
                int[] numbers = new int[words.length - 1];
                for (int n = 0; n < numbers.length; n++) {
                    numbers[n] = Integer.parseInt(words[n + 1]);
                }
                current[words[0].equals("piece") ? 0 : words[0].equals("point") ? 1 : 2].addElement(numbers);
            }
        }
    }

    /**
     * Switching to another action starts it at its first frame.
     */
    public void setAction(int action) {
        if (action != this.action) {
            this.action = action;
            this.frame = 0;
        }
    }

    /**
     * The current frame's number, for the point and box readers.
     */
    public int getFrame() {
        return ((Integer) ((Vector) actions.elementAt(action)).elementAt(frame)).intValue();
    }

    /**
     * Steps to the next frame; at the end a looping animation starts again, another one stays.
     */
    public void update() {
        int count = ((Vector) actions.elementAt(action)).size();
        if (++frame >= count) {
            frame = loop ? 0 : count - 1;
        }
    }

    public void draw(Graphics graphics, int x, int y) {
        Vector pieces = ((Vector[]) frames.elementAt(getFrame()))[0];
        for (int i = 0; i < pieces.size(); i++) {
            int[] piece = (int[]) pieces.elementAt(i);
            graphics.drawRegion(image, piece[0], piece[1], piece[2], piece[3], 0, x + piece[4], y + piece[5], 20);
        }
    }

    public void release() {
        image = null;
        frames = null;
        actions = null;
    }

    private int[] element(int frame, int kind, int i) {
        return (int[]) ((Vector[]) frames.elementAt(frame))[kind].elementAt(i);
    }

    public int pointX(int frame, int i) {
        return element(frame, 1, i)[0];
    }

    public int pointY(int frame, int i) {
        return element(frame, 1, i)[1];
    }

    public int boxX(int frame, int i) {
        return element(frame, 2, i)[0];
    }

    public int boxY(int frame, int i) {
        return element(frame, 2, i)[1];
    }

    public int boxWidth(int frame, int i) {
        return element(frame, 2, i)[2];
    }

    public int boxHeight(int frame, int i) {
        return element(frame, 2, i)[3];
    }
}
