package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Drawing helpers and the settings the menu changes. Digit strips hold equal cells for the
 * characters '0' onwards: 10 cells 0-9, or 14 cells '0'..'=' so that ':' ';' '<' '=' follow the
 * digits.
 */
public final class DrawUtil {
    /**
     * Level of each treasure, 0-based.
     */
    public static byte[] treasureLevels = {0, 1, 0, 0, 3, 0, 0, 0};
    public static int equipSlots = 5;
    /**
     * 0..9; the player gets it times 10.
     */
    public static int volume = 5;
    public static int savedVolume = 5;
    /**
     * Fill, then border colours.
     */
    public static int[] panelColors = {1120540, 2765887, 9414856};

    public static void drawNumber(Graphics graphics, Image strip, int value, int x, int y, int cellWidth, int cellHeight, int anchor) {
        drawDigits(graphics, strip, String.valueOf(value), x, y, cellWidth, cellHeight, anchor);
    }

    /**
     * Draws each character as its cell of the strip, from (x, y) on; the menu anchors them all at
     * TOP|LEFT (20).
     */
    public static void drawDigits(Graphics graphics, Image strip, String text, int x, int y, int cellWidth, int cellHeight, int anchor) {
        for (int i = 0; i < text.length(); i++, x += cellWidth) {
            graphics.setClip(x, y, cellWidth, cellHeight);
            graphics.drawImage(strip, x - (text.charAt(i) - '0') * cellWidth, y, 20);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws "a:b".
     */
    public static void drawRatio(Graphics graphics, Image strip, int a, int b, int x, int y, int cellWidth, int cellHeight) {
        drawRatioText(graphics, strip, String.valueOf(a), String.valueOf(b), x, y, cellWidth, cellHeight);
    }

    public static void drawRatioText(Graphics graphics, Image strip, String a, String b, int x, int y, int cellWidth, int cellHeight) {
        drawDigits(graphics, strip, a + ":" + b, x, y, cellWidth, cellHeight, 20);
    }

    public static void drawName(Graphics graphics, String name, int x, int y) {
        graphics.drawString(name, x, y, 20);
    }

    /**
     * Draws on the whole screen, whatever the clip was; color may carry an alpha byte, and the box
     * is drawn opaque.
     */
    public static void fillBox(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(color & 16777215);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(panelColors[2]);
        graphics.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Fills with colors[0] and draws one border per further colour, outside in.
     */
    public static void fillPanel(Graphics graphics, int x, int y, int width, int height, int[] colors) {
        graphics.setColor(colors[0]);
        graphics.fillRect(x, y, width, height);
        for (int i = 1; i < colors.length; i++) {
            graphics.setColor(colors[i]);
            graphics.drawRect(x + i - 1, y + i - 1, width - (i << 1) + 1, height - (i << 1) + 1);
        }
    }

    /**
     * The volume screen: nine bars, lit up to the volume.
     */
    public static void drawSettings(Graphics graphics, int x, int y) {
        graphics.setColor(16777215);
        graphics.drawString("音量设置", x + 120, y + 90, 17);
        for (int i = 0; i < 9; i++) {
            graphics.setColor(i < volume ? 4243520 : 4210752);
            graphics.fillRect(x + 32 + i * 20, y + 180 - i * 6, 16, 20 + i * 6);
        }
        graphics.setColor(16777215);
        graphics.drawString(volume == 0 ? "静音" : String.valueOf(volume), x + 120, y + 210, 17);
        graphics.drawString("左右键调节音量", x + 120, y + 240, 17);
        graphics.drawString("确定", x + 3, y + 317, 36);
        graphics.drawString("取消", x + 237, y + 317, 40);
    }

    /**
     * Applies the volume and on (0 music off) to the player. With save they are stored first;
     * without, the stored ones are read back first.
     */
    public static void applySettings(boolean save, GameCore game, int on) {
        try {
            if (save) {
                World.writeRecord("settings", new byte[]{(byte) volume, (byte) on});
            } else {
                RecordStore store = RecordStore.openRecordStore("settings", false);
                byte[] data = store.getRecord(1);
                store.closeRecordStore();
                volume = data[0];
                on = data[1];
            }
        } catch (Exception e) {
        }
        game.player.setVolume(volume * 10);
        game.player.setStopped(on == 0);
    }
}
