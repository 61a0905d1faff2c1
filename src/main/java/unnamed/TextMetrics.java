package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Sizes of the font the game draws with.
 */
public final class TextMetrics {
    public static final int charWidth = Font.getDefaultFont().charWidth('字');
    public static final int lineHeight = Font.getDefaultFont().getHeight();
}
