package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The dialog drawn over the current screen: an info text, closed by any key or, with a tick count,
 * by itself; or a prompt whose left soft key (是) sets the world's result to 1 and right soft key
 * (否) to 0. The script waits while one is open, so at most one is.
 */
public final class Dialogs {
    private final World world;
    private String text;
    private int ticks;
    private boolean prompt;

    public Dialogs(World world) {
        this.world = world;
    }

    public int count() {
        return text == null ? 0 : 1;
    }

    /**
     * ticks -1 keeps an info dialog open until a key.
     */
    public void open(String text, int ticks, boolean prompt) {
        this.text = text;
        this.ticks = ticks;
        this.prompt = prompt;
    }

    public void update() {
        if (text != null && !prompt && ticks > 0 && --ticks == 0) {
            text = null;
        }
    }

    public void handleKey(int keyCode) {
        if (!prompt) {
            text = null;
        } else if (keyCode == -6 || keyCode == -7) {
            world.result = keyCode == -6 ? 1 : 0;
            text = null;
        }
    }

    /**
     * A literal "\n" in the text breaks the line.
     */
    public void paint(Graphics graphics) {
        if (text == null) {
            return;
        }
        int rows = 1;
        for (int at = text.indexOf("\\n"); at >= 0; at = text.indexOf("\\n", at + 2)) {
            rows++;
        }
        int height = (rows + (prompt ? 1 : 0)) * (TextMetrics.lineHeight + 4) + 16;
        int y = 160 - height / 2;
        DrawUtil.fillPanel(graphics, 10, y, 220, height, DrawUtil.panelColors);
        graphics.setColor(16777215);
        int row = 0;
        for (int start = 0, end; start <= text.length(); start = end + 2, row++) {
            if ((end = text.indexOf("\\n", start)) < 0) {
                end = text.length();
            }
            graphics.drawString(text.substring(start, end), 120, y + 8 + row * (TextMetrics.lineHeight + 4), 17);
        }
        if (prompt) {
            graphics.drawString("是", 20, y + height - 8, 36);
            graphics.drawString("否", 220, y + height - 8, 40);
        }
    }
}
