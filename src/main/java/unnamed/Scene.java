package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stage 4: the screen of the current scene, where the game starts and the menu returns to. It
 * names the scene, plays its music and opens the menu on the left soft key; the map itself is not
 * part of this program.
 */
public final class Scene extends GameScreen {
    /**
     * Index into NAMES; saved with the game.
     */
    public int id = 0;
    private static final String[] NAMES = {"青石镇"};

    public void loadResources() {
        if (!game.player.isStopped()) {
            game.player.play(0, -1);
        }
    }

    public void releaseResources() {
    }

    public void paintScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(1120540);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString(NAMES[id], 120, 150, 17);
        graphics.drawString("菜单", 3, 317, 36);
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        if (mapKey(keyCode) == -6) {
            game.setScreen(new MenuPanel());
        }
    }

    public void onKeyUp(int keyCode) {
    }
}
