package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. GameCore loads the current screen's resources when it becomes current,
 * calls update() and paintScreen() on every tick and hands it the keys.
 */
public abstract class GameScreen {
    /**
     * The running game, set once when it is created.
     */
    protected static GameCore game;

    public abstract void loadResources();

    public abstract void releaseResources();

    public abstract void paintScreen(Graphics graphics);

    public abstract void update();

    public abstract void handleKey(int keyCode);

    public abstract void onKeyUp(int keyCode);

    /**
     * The soft keys -6 and -7 pass through; any other key becomes its Canvas game action (UP 1,
     * LEFT 2, RIGHT 5, DOWN 6, FIRE 8).
     */
    public int mapKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        return game.getGameAction(keyCode);
    }
}
