package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A GameScreen whose loadResources, update, paintScreen, handleKey and releaseResources form one
 * life cycle; the images and sprites that paintScreen dereferences exist only between
 * loadResources and releaseResources. In most lists the highlighted entry is scroll + cursor, so
 * the highlight sits cursor rows below the first painted row.
 */
public final class MenuPanel extends GameScreen {
    /**
     * Each entry is a String[4] of icon cell, id, name and price text, parsed in loadResources;
     * page 0 paints the name, the price and the icon cell, and confirming a row passes the row
     * position, not the id field, to world.cheatIndex.
     */
    public Vector cheatList = new Vector();
    /**
     * Counts the property lines read. Page 0's down-arrow test reads this count, while the page-0
     * key handler reads cheatList.size().
     */
    public byte cheatCount = 0;
    /**
     * Static, so its value is shared by every MenuPanel. It is the step inside page 1: 0 treasure
     * list, 1 three-row action menu, 2 equip comparison, 3 learn confirmation, 4 upgrade
     * confirmation; handleKey moves between them, drawSubPanel paints the popup for 1 to 4, and
     * loadResources and entering tab 1 reset it to 0.
     */
    private static byte subState = 0;
    /**
     * Row 0..2 of the page-1 action menu; UP and DOWN clamp it to that range, and the confirm
     * branch reads 0 as equip or unequip, 1 as learn and 2 as upgrade.
     */
    private byte actionIndex;
    /**
     * Either 0 or 1: set to 0 on entering the upgrade popup, switched by LEFT and RIGHT, and
     * passed to GameCore.magic.upgrade. It also decides which label the popup cursor sits on and
     * which material name the shortage message uses.
     */
    private byte upgradeMode;
    /**
     * -1 while no role skill is chosen on page 4; otherwise the offset into
     * GameCore.magic.skillIds for the role, which equals the row index minus items.size() because
     * role skills are listed after the hero's item skills.
     */
    private int skillIndex;
    /**
     * Picks the branch in paintScreen, update and handleKey. Values 0..7 follow the tab of the
     * same number, 12 is the volume page and 13 the exit prompt, both entered from page 6, and
     * 14..17 forward painting and updating to game.subScreen.
     */
    public byte page = 0;
    /**
     * Centre of the fixed 240 by 320 canvas; every layout anchor point and box is added to this
     * pair, so changing it shifts the whole menu.
     */
    private int centerX = 120;
    private int centerY = 160;
    /**
     * Highlighted tab, 0..7; LEFT and RIGHT on the tab bar wrap it, and update turns it into a
     * page only when tabChanged is set.
     */
    public int tab = 1;
    /**
     * Index into game.world.party of the hero whose data pages 1 to 4 show; LEFT and RIGHT wrap it
     * over the party size.
     */
    private int heroIndex = 0;
    /**
     * Meaning differs by page: on page 2, -1 keeps focus on the slot list and 0..4 names the slot
     * whose candidates are listed; on page 3 it picks one of three bag groups; on page 5 one of
     * five achievement groups, also used as the layout point for a highlight.
     */
    private int category = 0;
    /**
     * Index of the first painted row; the highlighted entry is scroll + cursor. Page 6 uses it
     * alone as the index of the selected system command, 0..4.
     */
    public int scroll = 0;
    /**
     * Row of the highlight inside the visible window, from 0 to the window's last row; DOWN grows
     * it up to that row and then grows scroll instead.
     */
    public int cursor = 0;
    /**
     * Track and mode saved from game.player on load, so the volume page can restart the same music
     * after the volume was lowered to zero.
     */
    private int musicTrack = 0;
    private int musicMode = -1;
    /**
     * On page 2 the item being compared, equipped or unequipped; on page 4 a non-null value, like
     * a skillIndex other than -1, switches painting and keys to the upgrade detail screen.
     */
    private ShopItem selectedItem = null;
    /**
     * Multi-action sprite: action 0 is the shared background and tab bar, 1 the hero summary, and
     * 2 to 8 the pages. pointX/pointY and the box lookups read anchor points and rectangles of the
     * current frame, so every lookup depends on the action set last.
     */
    private SpriteAnim layout = null;
    /**
     * Highlight sprite drawn at the selected row; update advances its animation only while focus
     * is inside a page.
     */
    private SpriteAnim cursorAnim = null;
    /**
     * One animation per party member, built in loadResources with action 2 and indexed by party
     * position; the array has three slots.
     */
    private SpriteAnim[] heroAnims = new SpriteAnim[3];
    private Image hpBar = null;
    private Image mpBar = null;
    private Image barFrame = null;
    /**
     * Strip of 15 equal-width icon cells; page 0 shows one cell per row, chosen by the entry's
     * icon field.
     */
    private Image cheatIcons = null;
    /**
     * Strip of 14 equal-width cells; every call that draws it passes digits.getWidth() / 14 as the
     * cell width.
     */
    private Image digits = null;
    private Image levelDigits = null;
    private Image ratioDigits = null;
    /**
     * Ten equal cells, passed with width / 10 to DrawUtil.drawNumber for the points and money
     * totals shown above every page.
     */
    private Image moneyDigits = null;
    private Image expBar = null;
    private Image expFrame = null;
    private Image arrows = null;
    /**
     * Vertical strip of 13 name rows; a treasure's iconIndex picks its row, and row 12 is drawn
     * for treasures not owned.
     */
    private Image treasureNames = null;
    private Image treasureIcons = null;
    private Image equippedMark = null;
    private Image roleNames = null;
    private Image statusIcons = null;
    private Image bonusIcons = null;
    private Image tabIcons = null;
    private Image tabBar = null;
    private Image bagTabBar = null;
    private Image bagNames = null;
    /**
     * Rows of the current list: on page 2 a String[] label at index 0 followed by ShopItem
     * candidates for the chosen slot, on page 3 ShopItem entries of the chosen bag group, on page
     * 4 the hero's item skills. ItemTable fills the same vector in place; loadResources creates it
     * and releaseResources drops it.
     */
    private Vector items = null;
    /**
     * Pixel offset subtracted from the y of description text. Painting increments it every frame
     * while the text has more lines than its box, and key handlers set it to -20 so new text
     * starts one 20-pixel row lower and scrolls into view.
     */
    private int textScroll = 0;
    /**
     * Same kind of offset for the achievement goal text on page 5, kept apart from textScroll,
     * which the reward text on that page uses at the same time.
     */
    private int goalScroll = 0;
    private Image progressBar = null;
    private Image progressBoard = null;
    /**
     * Five commands painted on page 6 at layout points 1..5; the index of the highlighted one is
     * scroll.
     */
    private final String[] systemMenu = new String[]{"存储进度", "读取进度", "设置", "帮助", "退出"};
    /**
     * True while keys move along the tab bar; false sends keys to the current page. Most pages
     * hand focus back when UP goes above their first row or -7 is pressed.
     */
    public boolean tabFocus;
    /**
     * Set by LEFT and RIGHT on the tab bar and by the page-0 back actions; update clears it,
     * resets scroll and cursor and rebuilds the state for tab.
     */
    private boolean tabChanged;
    /**
     * Six suffixes appended to the numbers in drawEquipDetail on page 2: ";" when the highlighted
     * item's value is higher than the equipped one's, "<" when lower, and empty when equal or when
     * no candidate is highlighted.
     */
    private String[] compareMarks;
    /**
     * Page-specific: on page 1 it marks the action popup as open, on page 3 it means the bag group
     * tabs rather than the list have focus, and on pages 2 to 4 it shows the bouncing hero-switch
     * arrows in drawEquipDetail.
     */
    private boolean subFocus;
    /**
     * Cell sizes derived once in loadResources from the strips, so painting can clip a single cell
     * without dividing every frame; the arrow strip holds four cells side by side.
     */
    private int arrowWidth;
    private int arrowHeight;
    private int tabIconWidth;
    private int tabIconHeight;
    private int tabBarWidth;
    private int tabBarHeight;
    private int bagBarWidth;
    private int bagBarHeight;
    private int bagNameWidth;
    private int bagNameHeight;
    private int treasureNameWidth;
    private int treasureNameHeight;
    private int treasureIconWidth;
    private int treasureIconHeight;
    private int roleNameWidth;
    private int roleNameHeight;
    private int statusWidth;
    private int statusHeight;
    private int bonusWidth;
    private int bonusHeight;
    /**
     * Shared by every drawEquipDetail call: the offset moves one pixel per paint and turns when it
     * goes above 3 or below 0. Starting at 0 and moving down, the first paint gives -1 and turns
     * it; after that it cycles between -1 and 4.
     */
    private static boolean arrowForward = false;
    private static int arrowOffset = 0;
    /**
     * Action labels for the page-1 popup; row 1 differs only in its first label and is used when
     * the highlighted treasure is the one this hero's role has equipped.
     */
    private static final String[][] TREASURE_ACTIONS = new String[][]{{"装备", "学习", "升级"}, {"卸下", "学习", "升级"}};

    /**
     * Starts with focus on the tab bar and tabChanged set, so the first update call builds the
     * state for the initial tab.
     */
    public MenuPanel() {
        this.tabFocus = true;
        this.tabChanged = true;
        this.subFocus = false;
    }

    /**
     * Must run before painting: it resets navigation to tab 1 and page 1, loads both menu sprites
     * and all image strips, derives cell sizes, builds one hero animation per party member and
     * parses up to 20 cheat lines. An exception leaves the method at once, so fields after the
     * failing step keep their earlier values.
     */
    public final void loadResources() {
        try {
            // Saved so page 12 can call game.player.play with the same track and mode when the
            // volume comes back from zero.
            this.musicTrack = game.player.track;
            this.musicMode = game.player.mode;
            // The page-1 starting state (list step, popup closed, focus on the tab bar) is set
            // here directly rather than through tabChanged.
            this.page = 1;
            subState = 0;
            this.heroIndex = 0;
            this.tab = 1;
            this.scroll = 0;
            this.cursor = 0;
            this.subFocus = false;
            this.tabFocus = true;
            // Action 0 is set so the frame data of the shared background is current before
            // anything reads layout points.
            this.layout = new SpriteAnim("/system/ani/4.sp2", "/system/ani/4", true);
            this.cursorAnim = new SpriteAnim("/system/ani/2.sp2", "/system/ani/2", true);
            this.layout.setAction(0);
            this.hpBar = Image.createImage("/system/94.png");
            this.mpBar = Image.createImage("/system/95.png");
            this.digits = Image.createImage("/system/109.png");
            this.ratioDigits = Image.createImage("/system/102.png");
            this.levelDigits = Image.createImage("/system/lvnum.png");
            this.moneyDigits = Image.createImage("/system/105.png");
            this.treasureNames = Image.createImage("/system/cname1.png");
            this.treasureIcons = Image.createImage("/system/cname2.png");
            this.equippedMark = Image.createImage("/system/e.png");
            this.roleNames = Image.createImage("/system/rname.png");
            this.statusIcons = Image.createImage("/system/status.png");
            this.bonusIcons = Image.createImage("/system/cstatus.png");
            this.cheatIcons = Image.createImage("/system/10.png");
            this.barFrame = Image.createImage("/system/93.png");
            this.expBar = Image.createImage("/system/108.png");
            this.expFrame = Image.createImage("/system/107.png");
            this.arrows = Image.createImage("/system/13.png");
            this.tabIcons = Image.createImage("/system/seico.png");
            this.tabBar = Image.createImage("/system/sebar.png");
            this.bagTabBar = Image.createImage("/system/sebar_2.png");
            this.bagNames = Image.createImage("/system/bagname.png");
            this.progressBar = Image.createImage("/system/subar.png");
            this.progressBoard = Image.createImage("/system/suboard.png");
            // Strips are split by fixed counts: arrows into 4 columns, tab icons into 8 columns
            // and treasure icons into 12, while bag names, treasure names, role names, status
            // icons and bonus icons hold 3, 13, 3, 6 and 2 rows. For example, a 64-pixel-wide
            // arrow strip gives 16-pixel cells.
            this.arrowWidth = this.arrows.getWidth() / 4;
            this.arrowHeight = this.arrows.getHeight();
            this.tabIconWidth = this.tabIcons.getWidth() / 8;
            this.tabIconHeight = this.tabIcons.getHeight();
            this.tabBarWidth = this.tabBar.getWidth();
            this.tabBarHeight = this.tabBar.getHeight();
            this.bagBarWidth = this.bagTabBar.getWidth();
            this.bagBarHeight = this.bagTabBar.getHeight();
            this.bagNameWidth = this.bagNames.getWidth();
            this.bagNameHeight = this.bagNames.getHeight() / 3;
            this.treasureNameWidth = this.treasureNames.getWidth();
            this.treasureNameHeight = this.treasureNames.getHeight() / 13;
            this.treasureIconWidth = this.treasureIcons.getWidth() / 12;
            this.treasureIconHeight = this.treasureIcons.getHeight();
            this.roleNameWidth = this.roleNames.getWidth();
            this.roleNameHeight = this.roleNames.getHeight() / 3;
            this.statusWidth = this.statusIcons.getWidth();
            this.statusHeight = this.statusIcons.getHeight() / 6;
            this.bonusWidth = this.bonusIcons.getWidth();
            this.bonusHeight = this.bonusIcons.getHeight() / 2;
            // Built for each current party member from Hero.resName; releaseResources releases as
            // many animations as the party holds at that time.
            for (int i = 0; i < game.world.party.size(); i++) {
                String resName = ((Hero) game.world.party.elementAt(i)).resName;
                this.heroAnims[i] = new SpriteAnim("/system/ani/3_" + resName + ".sp2", "/system/ani/3_" + resName, true);
                this.heroAnims[i].setAction(2);
            }
            // A fresh vector for list rows and a six-entry array for compare marks; update and
            // handleKey refill items in place through ItemTable.
            this.items = new Vector();
            this.compareMarks = new String[6];
            this.cheatCount = 0;
            this.cheatList.removeAllElements();
            String line;
            // Cheat entries come from the SMS-Intro31..50 properties: "icon id name price;"
            for (int i = 31; i < 51 && (line = Midlet.getProperty("SMS-Intro" + i)) != null; i++) {
                // Incremented before the line is split, so a line whose split throws is still
                // counted.
                this.cheatCount++;
                // Fields end at the spaces and at the ';'. For example, "3 12 Name 500;" yields
                // {"3", "12", "Name", "500"}. A line missing any separator throws from substring,
                // and the catch below then ends the whole load.
                int first = line.indexOf(' ');
                int second = line.indexOf(' ', first + 1);
                int third = line.indexOf(' ', second + 1);
                int end = line.indexOf(';');
                String icon = line.substring(0, first);
                String id = line.substring(first + 1, second);
                String name = line.substring(second + 1, third);
                String price = line.substring(third + 1, end);
                // Stored as strings; the icon field is parsed with Integer.parseInt only while
                // painting, so a non-numeric icon throws there rather than here.
                this.cheatList.addElement(new String[]{icon, id, name, price});
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Frees what loadResources created: both menu sprites and the hero animations are released,
     * the images, items vector and compare marks are dropped, and the cheat list is emptied.
     * Before loading, or on a second call, layout is already null and release would be called on
     * null.
     */
    public final void releaseResources() {
        this.layout.release();
        this.layout = null;
        this.cursorAnim.release();
        this.cursorAnim = null;
        this.arrows = null;
        this.hpBar = null;
        this.mpBar = null;
        this.digits = null;
        this.ratioDigits = null;
        this.levelDigits = null;
        this.moneyDigits = null;
        this.treasureNames = null;
        this.treasureIcons = null;
        this.equippedMark = null;
        this.roleNames = null;
        this.statusIcons = null;
        this.bonusIcons = null;
        this.cheatIcons = null;
        this.barFrame = null;
        this.expBar = null;
        this.expFrame = null;
        this.tabIcons = null;
        this.tabBar = null;
        this.bagTabBar = null;
        this.bagNames = null;
        this.progressBar = null;
        this.progressBoard = null;
        this.items = null;
        this.compareMarks = null;

        // Walks the party's current size, matching the loop that built heroAnims.
        for (int i = 0; i < game.world.party.size(); i++) {
            this.heroAnims[i].release();
            this.heroAnims[i] = null;
        }

        // Only emptied, not replaced, since the vector belongs to the panel and the next
        // loadResources refills it.
        this.cheatList.removeAllElements();
    }

    /**
     * Draws the shared background, then the current page. Each page sets its layout action, draws
     * it, calls drawFrame for the tab bar, and sets its action again, because drawFrame and
     * drawEquipDetail switch layout to actions 0 and 1 and later point and box lookups read the
     * current action. Text lists use 20-pixel rows; the anchors are 20 top-left, 24 top-right, 17
     * top-centre, 36 bottom-left and 40 bottom-right.
     */
    public final void paintScreen(Graphics graphics) {
        // The clip is set to the full screen here and after each clipped draw, since image strips
        // are cut down to one cell purely by setClip.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        layout.setAction(0);
        layout.draw(graphics, centerX, centerY);
        // Points at layout point 8 and money at point 9, each with a tenth of the money-digit
        // strip as the cell width.
        DrawUtil.drawNumber(graphics, moneyDigits, game.world.points, centerX + layout.pointX(layout.getFrame(), 8), centerY + layout.pointY(layout.getFrame(), 8), moneyDigits.getWidth() / 10, moneyDigits.getHeight(), 20);
        DrawUtil.drawNumber(graphics, moneyDigits, game.world.money, centerX + layout.pointX(layout.getFrame(), 9), centerY + layout.pointY(layout.getFrame(), 9), moneyDigits.getWidth() / 10, moneyDigits.getHeight(), 20);
        graphics.setColor(3482893);
        // Box 0 of action 0 is filled as the content area before the page draws over it.
        graphics.fillRect(centerX + layout.boxX(layout.getFrame(), 0), centerY + layout.boxY(layout.getFrame(), 0), layout.boxWidth(layout.getFrame(), 0), layout.boxHeight(layout.getFrame(), 0));
        graphics.setClip(0, 0, 240, 320);
        String text = null;
        switch (this.page) {
            case 0: {
                // The first setAction and draw paint this page's background; drawFrame then
                // switches layout to action 0, so setAction(8) runs again before the box lookups.
                layout.setAction(8);
                layout.draw(graphics, centerX, centerY);
                drawFrame(graphics);
                layout.setAction(8);
                int x = centerX + layout.boxX(layout.getFrame(), 0);
                int y = centerY + layout.boxY(layout.getFrame(), 0);
                int width = layout.boxWidth(layout.getFrame(), 0);
                int height;
                // Visible rows are the box height in 20-pixel rows; a 100-pixel box shows 5
                // entries starting at index scroll.
                int rows = (height = layout.boxHeight(layout.getFrame(), 0)) / 20;
                graphics.setColor(16777215);
                graphics.setClip(x, y, width, height);
                // Rows run from scroll while both the window and the list last, so a short list
                // simply ends early.
                for (int row = this.scroll; row < rows + this.scroll && row < this.cheatList.size(); row++) {
                    int icon = Integer.parseInt(((String[]) this.cheatList.elementAt(row))[0]);
                    String name = ((String[]) this.cheatList.elementAt(row))[2];
                    String price = ((String[]) this.cheatList.elementAt(row))[3];
                    graphics.setColor(1120540);
                    // The band starts two character widths left of the text and is mirrored about
                    // the screen centre: with x at 40 and 12-pixel characters it starts at 16 and
                    // is 240 - 2 * 16 = 208 wide.
                    graphics.fillRect(x - (TextMetrics.charWidth << 1), y - 2, 240 - (x - (TextMetrics.charWidth << 1) << 1), TextMetrics.lineHeight + 6);
                    graphics.setColor(3883594);
                    graphics.drawRect(x - (TextMetrics.charWidth << 1) + 1, y - 1, 240 - (x - (TextMetrics.charWidth << 1) << 1) - 3, TextMetrics.lineHeight + 3);
                    // The icon strip has 15 cells. The icon sits one cell to the left of the row
                    // text, over the row band, and the parsed [0] value chooses the cell.
                    graphics.setClip(x - cheatIcons.getWidth() / 15, y + (20 - cheatIcons.getHeight()) / 2, cheatIcons.getWidth() / 15, cheatIcons.getHeight());
                    graphics.drawImage(cheatIcons, x - cheatIcons.getWidth() / 15 - cheatIcons.getWidth() / 15 * icon, y + (20 - cheatIcons.getHeight()) / 2, 20);
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    graphics.drawString(name, x, y, 20);
                    // Anchor 24 puts the price's right edge on the box's right edge, opposite the
                    // left-aligned name.
                    graphics.drawString(price, x + width, y, 24);
                    y += 20;
                }
                int top = centerY + layout.boxY(layout.getFrame(), 0);
                // The highlight is drawn only while the page has focus, cursor rows below the box
                // top.
                if (!tabFocus) {
                    cursorAnim.draw(graphics, x, top + this.cursor * 20);
                }
                // Up arrow while rows are hidden above; with anchor 36 the strip's bottom sits on
                // layout point 0, and the clip, a square as wide as the strip is tall, shows its
                // first cell.
                if (this.scroll > 0) {
                    graphics.setClip(centerX + layout.pointX(layout.getFrame(), 0) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 0) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                    graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 0) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 0), 36);
                }
                // Down arrow while the highlight is not on the last entry and there are more
                // entries than the box holds; shifting the strip left by one and a half heights
                // puts its second cell, taken as square, under the clip.
                if (this.scroll + this.cursor < cheatCount - 1 && cheatCount > layout.boxHeight(layout.getFrame(), 0) / 20) {
                    graphics.setClip(centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 1), arrows.getHeight(), arrows.getHeight());
                    graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 1), 20);
                }
                graphics.setClip(0, 0, 240, 320);
                // Title bar across the screen, centred vertically on layout point 2.
                int titleY = centerY + layout.pointY(layout.getFrame(), 2);
                graphics.setColor(1120540);
                graphics.fillRect(2, titleY - TextMetrics.lineHeight / 2 - 4, 236, TextMetrics.lineHeight + 12);
                graphics.setColor(16777215);
                graphics.drawString("选择超级秘籍", centerX + layout.pointX(layout.getFrame(), 2), centerY + layout.pointY(layout.getFrame(), 2) - TextMetrics.lineHeight / 2, 17);
                return;
            }
            case 1: {
                layout.setAction(2);
                layout.draw(graphics, centerX, centerY);
                drawFrame(graphics);
                layout.setAction(2);
                // roleId is 1-based; role indexes the role-name rows, GameCore.magic.equipped and
                // the other per-role tables.
                int role = ((Hero) game.world.party.elementAt(heroIndex)).roleId - 1;
                int roleX = centerX + layout.pointX(layout.getFrame(), 2);
                int roleY = centerY + layout.pointY(layout.getFrame(), 2);
                // The clip exposes one row of the role-name strip while the image is raised by
                // role rows.
                graphics.setClip(roleX, roleY, roleNameWidth, roleNameHeight);
                graphics.drawImage(roleNames, roleX, roleY - roleNameHeight * role, 20);
                // -1 means this role has no treasure equipped; otherwise the equipped treasure's
                // iconIndex picks its name row.
                if (GameCore.magic.equipped[role] != -1) {
                    int nameX = centerX + layout.pointX(layout.getFrame(), 3);
                    int nameY = centerY + layout.pointY(layout.getFrame(), 3);
                    graphics.setClip(nameX, nameY, treasureNameWidth, treasureNameHeight);
                    graphics.drawImage(treasureNames, nameX, nameY - treasureNameHeight * GameCore.magic.iconIndex[GameCore.magic.equipped[role]], 20);
                }
                // Stats, icon, level and description appear only while the list has focus and the
                // highlighted treasure has owned equal to 1.
                if (!tabFocus && GameCore.magic.owned[this.scroll + this.cursor] == 1) {
                    // kind picks the stat layout: 0 shows four values, 1 a gold bonus and 2 an
                    // experience bonus, each read at the treasure's current level from
                    // DrawUtil.treasureLevels.
                    switch (GameCore.magic.kind[this.scroll + this.cursor]) {
                        case 0: {
                            int attackX = centerX + layout.pointX(layout.getFrame(), 4);
                            int attackY = centerY + layout.pointY(layout.getFrame(), 4);
                            graphics.setClip(attackX, attackY, statusWidth, statusHeight);
                            graphics.drawImage(statusIcons, attackX, attackY, 20);
                            // The four values use status icon rows 0 to 3; each icon is raised by
                            // its row times statusHeight while the clip stays one row tall.
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.attack[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "", attackX + statusWidth, attackY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            int defenseX = centerX + layout.pointX(layout.getFrame(), 5);
                            int defenseY = centerY + layout.pointY(layout.getFrame(), 5);
                            graphics.setClip(defenseX, defenseY, statusWidth, statusHeight);
                            graphics.drawImage(statusIcons, defenseX, defenseY - statusHeight, 20);
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.defense[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "", defenseX + statusWidth, defenseY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            int vitalityX = centerX + layout.pointX(layout.getFrame(), 6);
                            int vitalityY = centerY + layout.pointY(layout.getFrame(), 6);
                            graphics.setClip(vitalityX, vitalityY, statusWidth, statusHeight);
                            graphics.drawImage(statusIcons, vitalityX, vitalityY - (statusHeight << 1), 20);
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.vitality[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "", vitalityX + statusWidth, vitalityY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            int energyX = centerX + layout.pointX(layout.getFrame(), 7);
                            int energyY = centerY + layout.pointY(layout.getFrame(), 7);
                            graphics.setClip(energyX, energyY, statusWidth, statusHeight);
                            graphics.drawImage(statusIcons, energyX, energyY - statusHeight * 3, 20);
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.energy[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "", energyX + statusWidth, energyY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            break;
                        }
                        case 1: {
                            int bonusX = centerX + layout.pointX(layout.getFrame(), 8);
                            int bonusY = centerY + layout.pointY(layout.getFrame(), 8);
                            graphics.setClip(bonusX, bonusY, bonusWidth, bonusHeight);
                            graphics.drawImage(bonusIcons, bonusX, bonusY, 20);
                            // Bonus values get a trailing "=" before drawDigits draws them;
                            // bonusIcons row 0 marks the gold bonus and row 1 the experience
                            // bonus.
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.goldBonus[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "=", bonusX + bonusWidth, bonusY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            break;
                        }
                        case 2: {
                            int bonusX = centerX + layout.pointX(layout.getFrame(), 8);
                            int bonusY = centerY + layout.pointY(layout.getFrame(), 8);
                            graphics.setClip(bonusX, bonusY, bonusWidth, bonusHeight);
                            graphics.drawImage(bonusIcons, bonusX, bonusY - bonusHeight, 20);
                            DrawUtil.drawDigits(graphics, digits, GameCore.magic.expBonus[this.scroll + this.cursor][DrawUtil.treasureLevels[this.scroll + this.cursor]] + "=", bonusX + bonusWidth, bonusY + 3, digits.getWidth() / 14, digits.getHeight(), 20);
                            break;
                        }
                        default:
                            break;
                    }
                    int iconX = centerX + layout.pointX(layout.getFrame(), 1);
                    int iconY = centerY + layout.pointY(layout.getFrame(), 1);
                    graphics.setClip(iconX - treasureIconWidth / 2, iconY - treasureIconHeight / 2, treasureIconWidth, treasureIconHeight);
                    // The 12-column strip is pushed left by iconIndex cells so that column falls
                    // inside the one-cell clip centred on layout point 1.
                    graphics.drawImage(treasureIcons, iconX - treasureIconWidth / 2 - treasureIconWidth * GameCore.magic.iconIndex[this.scroll + this.cursor], iconY - treasureIconHeight / 2, 20);
                    // treasureLevels is 0-based, so a stored 0 shows as 1.
                    DrawUtil.drawNumber(graphics, levelDigits, DrawUtil.treasureLevels[this.scroll + this.cursor] + 1, centerX + layout.pointX(layout.getFrame(), 0), centerY + layout.pointY(layout.getFrame(), 0), levelDigits.getWidth() / 10, levelDigits.getHeight(), 20);
                    int x = centerX + layout.boxX(layout.getFrame(), 0);
                    int y = centerY + layout.boxY(layout.getFrame(), 0);
                    int width = layout.boxWidth(layout.getFrame(), 0);
                    int height = layout.boxHeight(layout.getFrame(), 0);
                    // Characters per line are the box width over a fixed character width; text
                    // wraps by character count, not by words.
                    int perLine = width / TextMetrics.charWidth;
                    short descId;
                    String description;
                    // A positive descId looks up the item table; zero or negative indexes the
                    // local descriptions array by its negation, so -3 reads descriptions[3].
                    if ((descId = GameCore.magic.descId[this.scroll + this.cursor]) > 0) {
                        description = ItemTable.get(descId).description;
                    } else {
                        description = GameCore.magic.descriptions[-descId];
                    }
                    if (description != null && !tabFocus) {
                        int lines;
                        // Line count is a ceiling division: 25 characters at 10 per line give 3
                        // lines. Only text with more lines than the box has 20-pixel rows scrolls;
                        // shorter text is pinned at offset 0.
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > height / 20) {
                            // The offset grows by one per paint until it passes lines * 20 -
                            // height + 20, then restarts at -20. For 5 lines in a 60-pixel box it
                            // climbs to 61 and wraps, so the last line has fully scrolled into
                            // view before the restart.
                            if (textScroll++ > lines * 20 - height + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(x, y, width, height);
                        // Character n goes to column n % perLine and line n / perLine, moved up by
                        // textScroll and cut by the box clip.
                        for (int n = 0; n < description.length(); n++) {
                            graphics.drawChar(description.charAt(n), x + n % perLine * TextMetrics.charWidth, y + n / perLine * TextMetrics.lineHeight - textScroll, 20);
                        }
                    }
                }
                int listX = centerX + layout.boxX(layout.getFrame(), 1);
                int listY = centerY + layout.boxY(layout.getFrame(), 1);
                // Name rows are treasureNameHeight + 2 pixels apart, unlike the 20-pixel rows of
                // other lists; the page-1 DOWN handler uses the same spacing.
                int rows = layout.boxHeight(layout.getFrame(), 1) / (treasureNameHeight + 2);
                for (int row = this.scroll; row < rows + this.scroll && row < GameCore.magic.iconIndex.length; row++) {
                    graphics.setClip(listX, listY, treasureNameWidth, treasureNameHeight);
                    // Rows cover every treasure in iconIndex; owned ones show their name row, the
                    // others row 12.
                    graphics.drawImage(treasureNames, listX, listY - treasureNameHeight * (GameCore.magic.owned[row] == 1 ? GameCore.magic.iconIndex[row] : 12), 20);
                    // All three per-role equipped entries are checked, so a treasure equipped by
                    // any role gets the mark placed at the bottom-right of its name row.
                    for (int member = 0; member < 3; member++) {
                        if (GameCore.magic.equipped[member] == row) {
                            graphics.drawImage(equippedMark, listX + treasureNameWidth, listY + treasureNameHeight, 40);
                        }
                    }
                    listY += treasureNameHeight + 2;
                }
                graphics.setClip(0, 0, 240, 320);
                // With the list focused and no popup open, the highlight and the hero-switch
                // arrows are drawn; the arrows take cells 2 and 3 of the arrow strip and move by
                // arrowOffset in opposite directions.
                if (!tabFocus) {
                    if (!subFocus) {
                        int top = centerY + layout.boxY(layout.getFrame(), 1);
                        cursorAnim.draw(graphics, listX, top + (treasureNameHeight + 2) * this.cursor);
                        int leftX = centerX + layout.pointX(layout.getFrame(), 9) - arrowWidth / 2 + arrowOffset;
                        int leftY = centerY + layout.pointY(layout.getFrame(), 9);
                        graphics.setClip(leftX, leftY, arrowWidth, arrowHeight);
                        graphics.drawImage(arrows, leftX - (arrowWidth << 1), leftY, 20);
                        int rightX = centerX + layout.pointX(layout.getFrame(), 10) - arrowWidth / 2 - arrowOffset;
                        int rightY = centerY + layout.pointY(layout.getFrame(), 10);
                        graphics.setClip(rightX, rightY, arrowWidth, arrowHeight);
                        graphics.drawImage(arrows, rightX - arrowWidth * 3, rightY, 20);
                    }
                    if (this.scroll > 0) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 11) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 11) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 11) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 11), 36);
                    }
                    // Down arrow while the highlight is above the last treasure and the treasure
                    // count exceeds box 1's height in 20-pixel units.
                    if (this.scroll + this.cursor < GameCore.magic.iconIndex.length - 1 && GameCore.magic.iconIndex.length > layout.boxHeight(layout.getFrame(), 1) / 20) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 12) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 12), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 12) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 12), 20);
                    }
                }
                // Drawn last so the popup for steps 1 to 4 covers the list; role is passed so the
                // popup can compare against this role's equipped treasure.
                drawSubPanel(graphics, role);
                return;
            }
            case 2: {
                layout.setAction(3);
                layout.draw(graphics, centerX, centerY);
                // drawEquipDetail sets layout to action 1 and drawFrame to action 0, which is why
                // action 3 is set once more before the boxes are read.
                Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                // The hero summary sits at layout point 0 of action 3.
                drawEquipDetail(graphics, hero, heroIndex, centerX + layout.pointX(layout.getFrame(), 0), centerY + layout.pointY(layout.getFrame(), 0));
                drawFrame(graphics);
                layout.setAction(3);
                int x = centerX + layout.boxX(layout.getFrame(), 0);
                int y = centerY + layout.boxY(layout.getFrame(), 0);
                int width = layout.boxWidth(layout.getFrame(), 0);
                int height = layout.boxHeight(layout.getFrame(), 0);
                graphics.setColor(16777215);
                graphics.setClip(x, y, width, height);
                // One 20-pixel row per equipment slot in box 0; a 0 in hero.equipment is an empty
                // slot and shows the fixed empty label instead of an item name.
                for (int slot = 0; slot < DrawUtil.equipSlots; slot++) {
                    if (hero.equipment[slot] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16777215);
                        graphics.drawString("无装备", x, y, 20);
                        y += 20;
                    } else {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16777215);
                        DrawUtil.drawName(graphics, ItemTable.get(hero.equipment[slot]).name, x, y);
                        y += 20;
                    }
                }
                // While category is -1 focus is on the slot list: the highlight marks the slot and
                // box 2 shows the description of the item in it. An empty slot leaves text null,
                // so nothing is drawn there.
                if (category == -1) {
                    int top = centerY + layout.boxY(layout.getFrame(), 0);
                    if (!tabFocus) {
                        cursorAnim.draw(graphics, x, top + this.cursor * 20);
                        int descX = centerX + layout.boxX(layout.getFrame(), 2);
                        int descY = centerY + layout.boxY(layout.getFrame(), 2);
                        int descWidth = layout.boxWidth(layout.getFrame(), 2);
                        int descHeight = layout.boxHeight(layout.getFrame(), 2);
                        int perLine = descWidth / TextMetrics.charWidth;
                        if (hero.equipment[this.cursor] != 0) {
                            text = ItemTable.get(hero.equipment[this.cursor]).description;
                        }
                        if (text != null) {
                            int lines;
                            if ((lines = text.length() % perLine == 0 ? text.length() / perLine : text.length() / perLine + 1) > descHeight / 20) {
                                if (textScroll++ > lines * 20 - descHeight + 20) {
                                    textScroll = -20;
                                }
                            } else {
                                textScroll = 0;
                            }
                            graphics.setColor(16777215);
                            graphics.setClip(descX, descY, descWidth, descHeight);
                            for (int n = 0; n < text.length(); n++) {
                                graphics.drawChar(text.charAt(n), descX + n % perLine * TextMetrics.charWidth, descY + n / perLine * TextMetrics.lineHeight - textScroll, 20);
                            }
                        }
                    }
                }
                // Box 1 lists the candidates for the slot. Row 0 is the String[] label inserted by
                // update or handleKey and every later row is a ShopItem, so the two casts depend
                // on that order.
                if (items.size() != 0) {
                    int listX = centerX + layout.boxX(layout.getFrame(), 1);
                    int listY = centerY + layout.boxY(layout.getFrame(), 1);
                    int listWidth = layout.boxWidth(layout.getFrame(), 1);
                    int listHeight;
                    int rows = (listHeight = layout.boxHeight(layout.getFrame(), 1)) / 20;
                    graphics.setColor(16777215);
                    graphics.setClip(listX, listY, listWidth, listHeight);
                    for (int row = this.scroll; row < rows + this.scroll && row < items.size(); row++) {
                        if (row == 0) {
                            graphics.setColor(16777215);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawString(((String[]) items.elementAt(row))[0], listX, listY, 20);
                        } else {
                            graphics.setColor(16777215);
                            graphics.setClip(0, 0, 240, 320);
                            DrawUtil.drawName(graphics, ((ShopItem) items.elementAt(row)).name, listX, listY);
                        }
                        listY += 20;
                    }
                    if (category != -1) {
                        int top = centerY + layout.boxY(layout.getFrame(), 1);
                        if (!tabFocus) {
                            cursorAnim.draw(graphics, listX, top + this.cursor * 20);
                            graphics.setClip(0, 0, 240, 320);
                            int descX = centerX + layout.boxX(layout.getFrame(), 2);
                            int descY = centerY + layout.boxY(layout.getFrame(), 2);
                            int descWidth = layout.boxWidth(layout.getFrame(), 2);
                            int descHeight = layout.boxHeight(layout.getFrame(), 2);
                            int perLine = descWidth / TextMetrics.charWidth;
                            String description;
                            // Index 0 is the unequip row and has a fixed description; other rows
                            // show their item's text.
                            if (this.scroll + this.cursor == 0) {
                                description = "选此功能卸下当前装备";
                            } else {
                                description = ((ShopItem) items.elementAt(this.scroll + this.cursor)).description;
                            }
                            if (description != null) {
                                int lines;
                                if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > descHeight / 20) {
                                    if (textScroll++ > lines * 20 - descHeight + 20) {
                                        textScroll = -20;
                                    }
                                } else {
                                    textScroll = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(descX, descY, descWidth, descHeight);
                                for (int n = 0; n < description.length(); n++) {
                                    graphics.drawChar(description.charAt(n), descX + n % perLine * TextMetrics.charWidth, descY + n / perLine * TextMetrics.lineHeight - textScroll, 20);
                                }
                            }
                        }
                    }
                    if (this.scroll > 0) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 1) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 1), 36);
                    }
                    if (this.scroll + this.cursor < items.size() - 1 && items.size() > layout.boxHeight(layout.getFrame(), 1) / 20) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 2) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 2), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 2) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 2), 20);
                        return;
                    }
                }
                break;
            }
            case 3: {
                layout.setAction(4);
                layout.draw(graphics, centerX, centerY);
                // With focus on the bag group tabs, the highlight sits on the layout point of the
                // current group, where the tab bar image also marks it.
                if (!tabFocus && subFocus) {
                    cursorAnim.draw(graphics, centerX + layout.pointX(layout.getFrame(), category), centerY + layout.pointY(layout.getFrame(), category));
                }
                graphics.drawImage(bagTabBar, centerX + layout.pointX(layout.getFrame(), category), centerY + layout.pointY(layout.getFrame(), category), 20);
                // Half of the size difference centres each group label on its tab; the labels are
                // rows 0..2 of bagNames at layout points 0..2.
                int offsetX = bagBarWidth - bagNameWidth >> 1;
                int offsetY = bagBarHeight - bagNameHeight >> 1;
                for (int bagTab = 0; bagTab < 3; bagTab++) {
                    int nameX = centerX + layout.pointX(layout.getFrame(), bagTab) + offsetX;
                    int nameY = centerY + layout.pointY(layout.getFrame(), bagTab) + offsetY;
                    graphics.setClip(nameX, nameY, bagNameWidth, bagNameHeight);
                    graphics.drawImage(bagNames, nameX, nameY - bagNameHeight * bagTab, 20);
                }
                graphics.setClip(0, 0, 240, 320);
                drawEquipDetail(graphics, (Hero) game.world.party.elementAt(heroIndex), heroIndex, centerX + layout.pointX(layout.getFrame(), 3), centerY + layout.pointY(layout.getFrame(), 3));
                drawFrame(graphics);
                layout.setAction(4);
                // An empty group draws no list, description or arrows.
                if (items.size() == 0) {
                    return;
                }
                int x = centerX + layout.boxX(layout.getFrame(), 0);
                int y = centerY + layout.boxY(layout.getFrame(), 0);
                int width = layout.boxWidth(layout.getFrame(), 0);
                int height;
                int rows = (height = layout.boxHeight(layout.getFrame(), 0)) / 20;
                graphics.setColor(16777215);
                graphics.setClip(x, y, width, height);
                for (int row = this.scroll; row < rows + this.scroll && row < items.size(); row++) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    DrawUtil.drawName(graphics, ((ShopItem) items.elementAt(row)).name, x, y);
                    // The count is right-aligned at the box edge with anchor 24.
                    graphics.drawString(String.valueOf(((ShopItem) items.elementAt(row)).count), x + width, y, 24);
                    y += 20;
                }
                int top = centerY + layout.boxY(layout.getFrame(), 0);
                // Highlight, description and arrows show only when the list, not the group tabs,
                // has focus.
                if (!tabFocus && !subFocus) {
                    cursorAnim.draw(graphics, x, top + this.cursor * 20);
                    graphics.setClip(0, 0, 240, 320);
                    int descX = centerX + layout.boxX(layout.getFrame(), 1);
                    int descY = centerY + layout.boxY(layout.getFrame(), 1);
                    int descWidth = layout.boxWidth(layout.getFrame(), 1);
                    int descHeight = layout.boxHeight(layout.getFrame(), 1);
                    int perLine = descWidth / TextMetrics.charWidth;
                    String description;
                    if ((description = ((ShopItem) items.elementAt(this.scroll + this.cursor)).description) != null) {
                        int lines;
                        if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > descHeight / 20) {
                            if (textScroll++ > lines * 20 - descHeight + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(descX, descY, descWidth, descHeight);
                        for (int n = 0; n < description.length(); n++) {
                            graphics.drawChar(description.charAt(n), descX + n % perLine * TextMetrics.charWidth, descY + n / perLine * TextMetrics.lineHeight - textScroll, 20);
                        }
                    }
                    if (this.scroll > 0) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 4) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 4) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 4) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 4), 36);
                    }
                    if (this.scroll + this.cursor < items.size() - 1 && items.size() > layout.boxHeight(layout.getFrame(), 0) / 20) {
                        graphics.setClip(centerX + layout.pointX(layout.getFrame(), 5) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 5), arrows.getHeight(), arrows.getHeight());
                        graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 5) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 5), 20);
                        return;
                    }
                }
                break;
            }
            case 4: {
                layout.setAction(5);
                layout.draw(graphics, centerX, centerY);
                Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                drawEquipDetail(graphics, hero, heroIndex, centerX + layout.pointX(layout.getFrame(), 0), centerY + layout.pointY(layout.getFrame(), 0));
                drawFrame(graphics);
                layout.setAction(5);
                // selectedItem null together with skillIndex -1 means list mode; otherwise this
                // page paints the full-screen upgrade detail below.
                if (selectedItem == null && skillIndex == -1) {
                    // The list is the hero's item skills followed by the role's skills, so the row
                    // total is items.size() plus skillCount for roleId - 1.
                    if (items.size() + GameCore.magic.skillCount[hero.roleId - 1] != 0) {
                        int x = centerX + layout.boxX(layout.getFrame(), 0);
                        int y = centerY + layout.boxY(layout.getFrame(), 0);
                        int width = layout.boxWidth(layout.getFrame(), 0);
                        int height;
                        int rows = (height = layout.boxHeight(layout.getFrame(), 0)) / 20;
                        graphics.setColor(16777215);
                        graphics.setClip(x, y, width, height);
                        for (int row = this.scroll; row < rows + this.scroll && row < items.size() + GameCore.magic.skillCount[hero.roleId - 1]; row++) {
                            graphics.setClip(0, 0, 240, 320);
                            // Rows past the item skills are role skills: row - items.size()
                            // indexes skillIds, and the role's stored level is shown plus 1 over
                            // the skill's maximum.
                            if (row >= items.size()) {
                                byte skill = GameCore.magic.skillIds[hero.roleId - 1][row - items.size()];
                                DrawUtil.drawName(graphics, GameCore.magic.skillNames[skill], x, y);
                                graphics.drawString(GameCore.magic.skillLevels[hero.roleId - 1][skill] + 1 + "/" + GameCore.magic.skillMaxLevel[skill] + "级", x + width, y, 24);
                            } else {
                                DrawUtil.drawName(graphics, ((ShopItem) items.elementAt(row)).name, x, y);
                                // For item skills the two numbers come from data[5] and data[6] of
                                // the listed item.
                                graphics.drawString(String.valueOf(((ShopItem) items.elementAt(row)).data[5]) + "/" + String.valueOf(((ShopItem) items.elementAt(row)).data[6]) + "级", x + width, y, 24);
                            }
                            y += 20;
                        }
                        int top = centerY + layout.boxY(layout.getFrame(), 0);
                        if (!tabFocus) {
                            cursorAnim.draw(graphics, x, top + this.cursor * 20);
                            int descX = centerX + layout.boxX(layout.getFrame(), 1);
                            int descY = centerY + layout.boxY(layout.getFrame(), 1);
                            int descWidth = layout.boxWidth(layout.getFrame(), 1);
                            int descHeight = layout.boxHeight(layout.getFrame(), 1);
                            int perLine = descWidth / TextMetrics.charWidth;
                            String description;
                            // Role skills take the description for their current level from
                            // skillDescriptions; item skills use the ShopItem's own description.
                            if ((description = this.scroll + this.cursor >= items.size()
                                    ? GameCore.magic.skillDescriptions[GameCore.magic.skillIds[hero.roleId - 1][this.scroll + this.cursor - items.size()]][GameCore.magic.skillLevels[hero.roleId - 1][GameCore.magic.skillIds[hero.roleId - 1][this.scroll + this.cursor - items.size()]]]
                                    : ((ShopItem) items.elementAt(this.scroll + this.cursor)).description) != null) {
                                int lines;
                                if ((lines = description.length() % perLine == 0 ? description.length() / perLine : description.length() / perLine + 1) > descHeight / 20) {
                                    if (textScroll++ > lines * 20 - descHeight + 20) {
                                        textScroll = -20;
                                    }
                                } else {
                                    textScroll = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(descX, descY, descWidth, descHeight);
                                for (int n = 0; n < description.length(); n++) {
                                    graphics.drawChar(description.charAt(n), descX + n % perLine * TextMetrics.charWidth, descY + n / perLine * TextMetrics.lineHeight - textScroll, 20);
                                }
                            }
                            if (this.scroll > 0) {
                                graphics.setClip(centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 1) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                                graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 1) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 1), 36);
                            }
                            // Both arrow tests count the role skills in the row total.
                            if (this.scroll + this.cursor < items.size() - 1 + GameCore.magic.skillCount[hero.roleId - 1] && items.size() + GameCore.magic.skillCount[hero.roleId - 1] > layout.boxHeight(layout.getFrame(), 0) / 20) {
                                graphics.setClip(centerX + layout.pointX(layout.getFrame(), 2) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 2), arrows.getHeight(), arrows.getHeight());
                                graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 2) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 2), 20);
                                return;
                            }
                        }
                    }
                    break;
                }
                // Detail screen for the chosen item skill or role skill: current description,
                // next-level description and upgrade cost, with two soft-key labels at the bottom.
                short nextId = 0;
                String current;
                if (skillIndex == -1) {
                    int id = selectedItem.id;
                    // The last two data entries of an item skill are the id of its next-level item
                    // and the upgrade cost.
                    nextId = selectedItem.data[selectedItem.data.length - 2];
                    current = ItemTable.get(id).description;
                } else {
                    current = GameCore.magic.skillDescriptions[GameCore.magic.skillIds[hero.roleId - 1][skillIndex]][GameCore.magic.skillLevels[hero.roleId - 1][GameCore.magic.skillIds[hero.roleId - 1][skillIndex]]];
                }
                // Fills the whole screen, covering the list and the tab bar.
                DrawUtil.fillPanel(graphics, 0, 0, 240, 320, DrawUtil.panelColors);
                graphics.setColor(16777215);
                graphics.drawString("当前等级：", 5, 10, 20);
                // Wraps at 240 / charWidth - 1 characters per line; with 12-pixel characters that
                // is 19, starting 5 pixels from the left and at y 30.
                for (int n = 0; n < current.length(); n++) {
                    graphics.drawChar(current.charAt(n), 5 + n % (240 / TextMetrics.charWidth - 1) * TextMetrics.charWidth, 30 + n / (240 / TextMetrics.charWidth - 1) * TextMetrics.lineHeight, 20);
                }
                // The next header goes one 20-pixel gap below the last line: 40 characters at 19
                // per line end on line (40 - 1) / 19 = 2, so y = 30 + 2 * lineHeight + 20.
                int y = 30 + ((current.length() - 1) / (240 / TextMetrics.charWidth - 1) * TextMetrics.lineHeight + 20);
                graphics.drawString("下一等级：", 5, y, 20);
                y += 20;
                String next;
                if (skillIndex == -1) {
                    next = ItemTable.get(nextId).description;
                } else {
                    byte level;
                    // The next level is level + 1 only while that stays below skillMaxLevel; at
                    // the top the current description is shown again. With a maximum of 3, level 1
                    // shows level 2 and level 2 also shows level 2.
                    int nextLevel = (level = GameCore.magic.skillLevels[hero.roleId - 1][GameCore.magic.skillIds[hero.roleId - 1][skillIndex]]) + 1
                            < GameCore.magic.skillMaxLevel[GameCore.magic.skillIds[hero.roleId - 1][skillIndex]] ? level + 1 : level;
                    next = GameCore.magic.skillDescriptions[GameCore.magic.skillIds[hero.roleId - 1][skillIndex]][nextLevel];
                }
                for (int n = 0; n < next.length(); n++) {
                    graphics.drawChar(next.charAt(n), 5 + n % (240 / TextMetrics.charWidth - 1) * TextMetrics.charWidth, y + n / (240 / TextMetrics.charWidth - 1) * TextMetrics.lineHeight, 20);
                }
                int costY = y + ((next.length() - 1) / (240 / TextMetrics.charWidth - 1) * TextMetrics.lineHeight + 20);
                // The cost is the item's last data entry or skillCost at the skill's current
                // level, the same values the confirm handler charges.
                graphics.drawString("升级所需金钱：" + (skillIndex == -1 ? selectedItem.data[selectedItem.data.length - 1]
                        : GameCore.magic.skillCost[GameCore.magic.skillIds[hero.roleId - 1][skillIndex]][GameCore.magic.skillLevels[hero.roleId - 1][GameCore.magic.skillIds[hero.roleId - 1][skillIndex]]]), 5, costY, 20);
                // Anchors 36 and 40 place the confirm label in the bottom-left corner and the
                // cancel label in the bottom-right.
                graphics.drawString("升级", 5, 315, 36);
                graphics.drawString("取消", 235, 315, 40);
                return;
            }
            case 5: {
                layout.setAction(6);
                layout.draw(graphics, centerX, centerY);
                graphics.setColor(16777215);
                // Overall score bar: the board image is drawn, then the bar clipped to barWidth *
                // achievementScore / 999; a 100-pixel bar at a score of 333 shows 33 pixels.
                graphics.drawString("总", centerX + layout.pointX(layout.getFrame(), 5) - TextMetrics.charWidth, centerY + layout.pointY(layout.getFrame(), 5), 20);
                graphics.drawImage(progressBoard, centerX + layout.pointX(layout.getFrame(), 5), centerY + layout.pointY(layout.getFrame(), 5) + digits.getHeight() + 2, 20);
                graphics.setClip(centerX + layout.pointX(layout.getFrame(), 5), centerY + layout.pointY(layout.getFrame(), 5) + digits.getHeight() + 2, progressBar.getWidth() * game.world.achievementScore / 999, progressBar.getHeight());
                graphics.drawImage(progressBar, centerX + layout.pointX(layout.getFrame(), 5), centerY + layout.pointY(layout.getFrame(), 5) + digits.getHeight() + 2, 20);
                // The score/999 ratio text starts four digit cells to the right of point 5.
                DrawUtil.drawRatio(graphics, digits, game.world.achievementScore, 999, centerX + (digits.getWidth() / 14 << 2) + layout.pointX(layout.getFrame(), 5), centerY + layout.pointY(layout.getFrame(), 5), digits.getWidth() / 14, digits.getHeight());
                drawFrame(graphics);
                layout.setAction(6);
                if (!tabFocus) {
                    // Two highlights show while focused: one on the group's layout point, one on
                    // the highlighted row.
                    cursorAnim.draw(graphics, centerX + layout.pointX(layout.getFrame(), category), centerY + layout.pointY(layout.getFrame(), category));
                }
                int x = centerX + layout.boxX(layout.getFrame(), 0);
                int y = centerY + layout.boxY(layout.getFrame(), 0);
                int width = layout.boxWidth(layout.getFrame(), 0);
                int height;
                int rows = (height = layout.boxHeight(layout.getFrame(), 0)) / 20;
                if (!tabFocus) {
                    cursorAnim.draw(graphics, x, y + 20 * this.cursor);
                }
                graphics.setColor(16777215);
                graphics.setClip(x, y, width, height);
                // categories[category] maps list rows to achievement ids; done entries are drawn
                // green and the rest white.
                for (int row = this.scroll; row < rows + this.scroll && row < game.achievements.categories[category].length; row++) {
                    graphics.setColor(16777215);
                    if (game.achievements.done[game.achievements.categories[category][row]] != 0) {
                        graphics.setColor(65280);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(game.achievements.names[game.achievements.categories[category][row]], x + 10, y, 20);
                    y += 20;
                }
                int goalX = centerX + layout.boxX(layout.getFrame(), 1);
                int goalY = centerY + layout.boxY(layout.getFrame(), 1);
                int goalWidth = layout.boxWidth(layout.getFrame(), 1);
                int goalHeight = layout.boxHeight(layout.getFrame(), 1);
                int goalPerLine = goalWidth / TextMetrics.charWidth;
                graphics.setColor(16777215);
                graphics.drawString("目标", goalX, goalY - 2, 20);
                // Goal bar for the highlighted achievement, clipped to barWidth * progress / goal;
                // 3 of 10 on a 100-pixel bar gives 30 pixels.
                graphics.drawImage(progressBoard, goalX + (TextMetrics.charWidth << 1) + (digits.getWidth() / 14 << 1), goalY + digits.getHeight() - 6, 20);
                graphics.setClip(goalX + (TextMetrics.charWidth << 1) + (digits.getWidth() / 14 << 1), goalY + digits.getHeight() - 6,
                        progressBar.getWidth() * game.achievements.progress[game.achievements.categories[category][this.scroll + this.cursor]]
                        / game.achievements.goals[game.achievements.categories[category][this.scroll + this.cursor]], progressBar.getHeight());
                graphics.drawImage(progressBar, goalX + (TextMetrics.charWidth << 1) + (digits.getWidth() / 14 << 1), goalY + digits.getHeight() - 6, 20);
                DrawUtil.drawRatio(graphics, digits, game.achievements.progress[game.achievements.categories[category][this.scroll + this.cursor]],
                        game.achievements.goals[game.achievements.categories[category][this.scroll + this.cursor]],
                        goalX + (TextMetrics.charWidth << 1) + digits.getWidth() / 14 * 6, goalY - 6, digits.getWidth() / 14, digits.getHeight());
                graphics.setClip(goalX, goalY + TextMetrics.lineHeight, goalWidth, goalHeight - TextMetrics.lineHeight);
                String description;
                if ((description = game.achievements.descriptions[game.achievements.categories[category][this.scroll + this.cursor]]) != null && !tabFocus) {
                    int lines;
                    // Here lines is the ceiling minus one and the box loses one text line to the
                    // header; 45 characters at 10 per line give 4, which scrolls when it exceeds
                    // goalHeight / 20 - 1.
                    if ((lines = description.length() % goalPerLine == 0 ? description.length() / goalPerLine - 1 : description.length() / goalPerLine) > goalHeight / 20 - 1) {
                        if (goalScroll++ > lines * 20 - goalHeight + 20) {
                            goalScroll = -20;
                        }
                    } else {
                        goalScroll = 0;
                    }
                    graphics.setColor(16777215);
                    graphics.setClip(goalX, goalY + TextMetrics.lineHeight, goalWidth, goalHeight - TextMetrics.lineHeight);
                    for (int n = 0; n < description.length(); n++) {
                        graphics.drawChar(description.charAt(n), goalX + n % goalPerLine * TextMetrics.charWidth, goalY + TextMetrics.lineHeight + n / goalPerLine * TextMetrics.lineHeight - goalScroll, 20);
                    }
                }
                int rewardX = centerX + layout.boxX(layout.getFrame(), 2);
                int rewardY = centerY + layout.boxY(layout.getFrame(), 2);
                int rewardWidth = layout.boxWidth(layout.getFrame(), 2);
                int rewardHeight = layout.boxHeight(layout.getFrame(), 2);
                int rewardPerLine = rewardWidth / TextMetrics.charWidth;
                String reward;
                // Reward text in box 2 scrolls with textScroll by the same rule as the other
                // descriptions.
                if ((reward = game.achievements.rewards[game.achievements.categories[category][this.scroll + this.cursor]]) != null && !tabFocus) {
                    int lines;
                    if ((lines = reward.length() % rewardPerLine == 0 ? reward.length() / rewardPerLine : reward.length() / rewardPerLine + 1) > rewardHeight / 20) {
                        if (textScroll++ > lines * 20 - rewardHeight + 20) {
                            textScroll = -20;
                        }
                    } else {
                        textScroll = 0;
                    }
                    graphics.setColor(16777215);
                    graphics.setClip(rewardX, rewardY, rewardWidth, rewardHeight);
                    for (int n = 0; n < reward.length(); n++) {
                        graphics.drawChar(reward.charAt(n), rewardX + n % rewardPerLine * TextMetrics.charWidth, rewardY + n / rewardPerLine * TextMetrics.lineHeight - textScroll, 20);
                    }
                }
                // Arrows for this page use layout points 6 and 7.
                if (this.scroll > 0) {
                    graphics.setClip(centerX + layout.pointX(layout.getFrame(), 6) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 6) - arrows.getHeight(), arrows.getHeight(), arrows.getHeight());
                    graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 6) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 6), 36);
                }
                if (this.scroll + this.cursor < game.achievements.categories[category].length - 1
                        && game.achievements.categories[category].length > layout.boxHeight(layout.getFrame(), 0) / 20) {
                    graphics.setClip(centerX + layout.pointX(layout.getFrame(), 7) - arrows.getHeight() / 2, centerY + layout.pointY(layout.getFrame(), 7), arrows.getHeight(), arrows.getHeight());
                    graphics.drawImage(arrows, centerX + layout.pointX(layout.getFrame(), 7) - arrows.getHeight() / 2 * 3, centerY + layout.pointY(layout.getFrame(), 7), 20);
                    return;
                }
                break;
            }
            case 6: {
                layout.setAction(7);
                layout.draw(graphics, centerX, centerY);
                // System menu: a title bar on point 0 and five framed rows on points 1..5, each
                // band mirrored about the screen centre as on page 0.
                int titleX = centerX + layout.pointX(layout.getFrame(), 0);
                int titleY = centerY + layout.pointY(layout.getFrame(), 0);
                graphics.setColor(1120540);
                graphics.fillRect(2, titleY - TextMetrics.lineHeight / 2 - 4, 236, TextMetrics.lineHeight + 12);
                graphics.setColor(16777215);
                graphics.drawString("请选择系统指令", titleX, titleY - TextMetrics.lineHeight / 2, 17);
                graphics.setColor(16777215);
                for (byte item = 0; item < 5; item++) {
                    int itemX = centerX + layout.pointX(layout.getFrame(), item + 1);
                    int itemY = centerY + layout.pointY(layout.getFrame(), item + 1);
                    graphics.setColor(1120540);
                    graphics.fillRect(itemX - (TextMetrics.charWidth << 1), itemY - 2, 240 - (itemX - (TextMetrics.charWidth << 1) << 1), TextMetrics.lineHeight + 6);
                    graphics.setColor(3883594);
                    graphics.drawRect(itemX - (TextMetrics.charWidth << 1) + 1, itemY - 1, 240 - (itemX - (TextMetrics.charWidth << 1) << 1) - 3, TextMetrics.lineHeight + 3);
                    graphics.setColor(16777215);
                    graphics.drawString(systemMenu[item], itemX, itemY, 20);
                }
                if (!tabFocus) {
                    // scroll is the selected command, so the highlight sits on point scroll + 1.
                    cursorAnim.draw(graphics, centerX + layout.pointX(layout.getFrame(), this.scroll + 1), centerY + layout.pointY(layout.getFrame(), this.scroll + 1));
                }
                drawFrame(graphics);
                return;
            }
            // The tab-7 page only needs the tab bar and a centred prompt; confirming on the tab
            // bar acts on it.
            case 7:
                drawFrame(graphics);
                graphics.setColor(16777215);
                graphics.drawString("按确定键返回游戏", centerX, centerY, 17);
                return;
            case 10:
                return;
            case 11:
                return;
            // DrawUtil.drawSettings paints the volume controls over action 7's background.
            case 12:
                layout.setAction(7);
                layout.draw(graphics, centerX, centerY);
                drawFrame(graphics);
                DrawUtil.drawSettings(graphics, 0, 0);
                return;
            case 13:
                // The exit prompt clears the screen itself and draws only the question and the two
                // soft-key labels.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("确认退出吗？", 120, 160, 17);
                graphics.drawString("确定", 3, 317, 36);
                graphics.drawString("取消", 237, 317, 40);
                return;
            // These pages belong to game.subScreen; update forwards the same range.
            case 14:
            case 15:
            case 16:
            case 17:
                game.subScreen.paintScreen(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Advances the highlight animation, applies a pending tab change, and on page 2 recomputes
     * compareMarks every frame; pages 14..17 forward to game.subScreen. Other pages need no
     * per-frame work.
     */
    public final void update() {
        if (!tabFocus) {
            this.cursorAnim.update();
        }
        // A tab change moves the window to the first row and sets the page and its state; cases 2,
        // 3 and 4 set subFocus, so those pages open with focus on the slot, group or hero level.
        if (tabChanged) {
            tabChanged = false;
            // Both are reset on every tab change, so a page never opens with a window left over
            // from another page.
            scroll = 0;
            cursor = 0;
            switch (tab) {
                case 0:
                    page = 0;
                    subFocus = false;
                    break;
                case 1:
                    page = 1;
                    subState = 0;
                    subFocus = false;
                    break;
                case 2:
                    page = 2;
                    selectedItem = null;
                    category = -1;
                    // Slot 0's list is loaded with type 10 and the unequip row inserted at index
                    // 0, the order paintScreen and handleKey expect.
                    ItemTable.listEquipment(new short[]{10}, items);
                    items.insertElementAt(new String[]{"卸下装备"}, 0);
                    subFocus = true;
                    break;
                case 3:
                    page = 3;
                    selectedItem = null;
                    category = 0;
                    // Group 0, types 0..7, is listed first; handleKey's bagTypes[0] holds the same
                    // types.
                    ItemTable.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, items, 0);
                    subFocus = true;
                    break;
                case 4:
                    // The list is rebuilt from the current hero's skills; heroIndex itself carries
                    // over from the previous page.
                    ItemTable.listSkills(((Hero) game.world.party.elementAt(heroIndex)).skills, items, 0);
                    selectedItem = null;
                    category = -1;
                    skillIndex = -1;
                    page = 4;
                    subFocus = true;
                    break;
                case 5:
                    category = 0;
                    page = 5;
                    break;
                case 6:
                    page = 6;
                    break;
                case 7:
                    // Saves the volume the same way entering page 12 does.
                    DrawUtil.savedVolume = DrawUtil.volume;
                    page = 7;
                    break;
                default:
                    break;
            }
        }
        switch (page) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                // Compare the highlighted item's stats with the currently equipped one
                if (category != -1 && scroll + cursor != 0) {
                    int[] stats = new int[12];
                    selectedItem = (ShopItem) items.elementAt(scroll + cursor);
                    short[] data = selectedItem.data;
                    // Item data holds stat entries in steps of three from index 2: entry i is a
                    // stat id and i + 1 its value. The scan stops five entries before the end,
                    // where [length - 5] is read elsewhere as the required level. Ids 2, 4, 6, 7,
                    // 8 and 9 fill stats 0..5, the order of the six numbers in drawEquipDetail.
                    for (int i = 2; data != null && i < data.length - 5; i += 3) {
                        switch (data[i]) {
                            case 2:
                                stats[0] = data[i + 1];
                                break;
                            case 4:
                                stats[1] = data[i + 1];
                                break;
                            case 6:
                                stats[2] = data[i + 1];
                                break;
                            case 7:
                                stats[3] = data[i + 1];
                                break;
                            case 8:
                                stats[4] = data[i + 1];
                                break;
                            case 9:
                                stats[5] = data[i + 1];
                                break;
                            default:
                                break;
                        }
                    }
                    Hero hero;
                    // Equipment types 10..14 match hero.equipment slots 0..4, so type - 10 finds
                    // the item now in the same slot; its values fill stats 6..11.
                    if ((hero = (Hero) game.world.party.elementAt(heroIndex)).equipment[selectedItem.type - 10] > 0) {
                        short[] equippedData = ItemTable.get(hero.equipment[selectedItem.type - 10]).data;
                        for (int i = 2; equippedData != null && i < equippedData.length - 5; i += 3) {
                            switch (equippedData[i]) {
                                case 2:
                                    stats[6] = equippedData[i + 1];
                                    break;
                                case 4:
                                    stats[7] = equippedData[i + 1];
                                    break;
                                case 6:
                                    stats[8] = equippedData[i + 1];
                                    break;
                                case 7:
                                    stats[9] = equippedData[i + 1];
                                    break;
                                case 8:
                                    stats[10] = equippedData[i + 1];
                                    break;
                                case 9:
                                    stats[11] = equippedData[i + 1];
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // A highlighted value of 12 against an equipped 9 gives ";", 9 against 12
                    // gives "<", and equal values give an empty suffix.
                    for (int i = 0; i < 6; i++) {
                        compareMarks[i] = "";
                        if (stats[i] != stats[i + 6]) {
                            if (stats[i] > stats[i + 6]) {
                                compareMarks[i] = ";";
                            } else {
                                compareMarks[i] = "<";
                            }
                        }
                    }
                    break;
                }
                // No candidate to compare, so every suffix is empty.
                for (int i = 0; i < 6; i++) {
                    compareMarks[i] = "";
                }
                break;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
            case 15:
            case 16:
            case 17:
                game.subScreen.update();
                break;
            default:
                break;
        }
    }

    /**
     * Input is ignored while the world is busy or a dialog is open. Keys are Canvas game actions
     * apart from the soft keys: -6 confirms as FIRE does, and -7 backs out.
     */
    public final void handleKey(int keyCode) {
        if (!game.world.busy && game.world.dialogs.count() <= 0) {
            // mapKey turns raw key codes into the soft-key values and Canvas game actions tested
            // below.
            int key = mapKey(keyCode);
            // Tab bar handling: LEFT and RIGHT wrap over 0..7 and set tabChanged, DOWN or confirm
            // move focus into the page, and on tab 7 confirm queues the same stage command as -7.
            if (tabFocus) {
                switch (key) {
                    case -7: {
                        // The menu is left through the script runner rather than by changing page;
                        // the strings are the command and its arguments.
                        game.world.run(new String[]{"stage", String.valueOf(4), "0"}, false);
                        break;
                    }
                    case -6:
                    case Canvas.FIRE:
                        if (this.tab == 7) {
                            game.world.run(new String[]{"stage", String.valueOf(4), "0"}, false);
                            return;
                        }
                        if (this.tab != 7) {
                            tabFocus = false;
                            return;
                        }
                        break;
                    case Canvas.LEFT:
                        // Wraps: LEFT from tab 0 goes to 7, RIGHT from 7 goes to 0.
                        if (--this.tab < 0) {
                            this.tab = 7;
                        }
                        tabChanged = true;
                        return;
                    case Canvas.RIGHT:
                        if (++this.tab > 7) {
                            this.tab = 0;
                        }
                        tabChanged = true;
                        return;
                    case Canvas.DOWN:
                        // DOWN enters pages 0..6; on tab 7 it does nothing.
                        if (this.tab != 7) {
                            tabFocus = false;
                            return;
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // The label lets the page-1 confirm handler leave this outer switch from inside nested
            // switches.
            pageSwitch:
            switch (this.page) {
                case 0:
                    switch (key) {
                        case -7:
                            // Back from the cheat list returns focus to tab 0 and sets tabChanged
                            // so update resets the page.
                            this.tab = 0;
                            scroll = 0;
                            cursor = 0;
                            tabChanged = true;
                            tabFocus = true;
                            return;
                        case -6:
                        case Canvas.FIRE: {
                            // The row position is stored, then trigger 200 plus that position is
                            // queued; the third entry queues trigger 202.
                            game.world.cheatIndex = cursor + scroll;
                            game.world.run(new String[]{"trigger", "" + (200 + game.world.cheatIndex)}, false);
                            break;
                        }
                        case Canvas.UP:
                            // At the top row the window scrolls back first; only when nothing is
                            // hidden above does the cursor move, and moving above row 0 hands
                            // focus to the tab bar.
                            if (cursor == 0 && scroll > 0) {
                                scroll--;
                                return;
                            }
                            if (--cursor < 0) {
                                this.tab = 0;
                                scroll = 0;
                                cursor = 0;
                                tabChanged = true;
                                tabFocus = true;
                                return;
                            }
                            break;
                        case Canvas.DOWN: {
                            // last is the final visible row index; a 100-pixel box gives 4. With 8
                            // entries the cursor goes 0..4, then scroll goes 1..3 until scroll +
                            // cursor reaches 7.
                            int last = layout.boxHeight(layout.getFrame(), 0) / 20 - 1;
                            if (cursor == last && scroll + cursor < this.cheatList.size() - 1) {
                                scroll++;
                                return;
                            }
                            // When the list is at least as long as the window the cursor stops at
                            // last; shorter lists stop the cursor at their final entry.
                            if (this.cheatList.size() > last) {
                                cursor = ++cursor > last ? last : cursor;
                                return;
                            }
                            cursor = ++cursor > this.cheatList.size() - 1 ? this.cheatList.size() - 1 : cursor;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                case 1:
                    // Keys are read according to the page-1 step in subState.
                    switch (subState) {
                        case 0:
                            switch (key) {
                                case -7:
                                    tabFocus = true;
                                    break;
                                case -6:
                                case Canvas.FIRE:
                                    // Only owned treasures open the action popup, which starts on
                                    // its first action.
                                    if (GameCore.magic.owned[scroll + cursor] == 1) {
                                        subFocus = true;
                                        actionIndex = 0;
                                        subState = 1;
                                        return;
                                    }
                                    break;
                                case Canvas.UP:
                                    // Same window rule as page 0, except that moving above row 0
                                    // gives focus back to the tab bar without a tab change.
                                    if (cursor == 0 && scroll > 0) {
                                        scroll--;
                                    } else if (--cursor < 0) {
                                        tabFocus = true;
                                        cursor = 0;
                                    }
                                    // Every move restarts the description scroll so the new text
                                    // scrolls in from below.
                                    textScroll = -20;
                                    return;
                                case Canvas.LEFT:
                                    // Switching hero changes the role whose equipped treasure and
                                    // learned state are shown, without moving the list.
                                    if (--heroIndex < 0) {
                                        heroIndex = game.world.party.size() - 1;
                                        return;
                                    }
                                    break;
                                case Canvas.RIGHT:
                                    if (++heroIndex > game.world.party.size() - 1) {
                                        heroIndex = 0;
                                        return;
                                    }
                                    break;
                                case Canvas.DOWN: {
                                    // Window rows use the treasure-name spacing, matching the
                                    // paint loop.
                                    int last = layout.boxHeight(layout.getFrame(), 1) / (treasureNameHeight + 2) - 1;
                                    if (cursor == last && scroll + cursor < GameCore.magic.iconIndex.length - 1) {
                                        scroll++;
                                    } else if (GameCore.magic.iconIndex.length > last) {
                                        cursor = ++cursor > last ? last : cursor;
                                    } else {
                                        cursor = ++cursor > GameCore.magic.iconIndex.length - 1 ? GameCore.magic.iconIndex.length - 1 : cursor;
                                    }
                                    textScroll = -20;
                                    return;
                                }
                                default:
                                    break;
                            }
                            return;
                        case 1:
                            // Action popup: UP and DOWN clamp actionIndex to 0..2, confirm runs
                            // the chosen action, and -7 closes the popup.
                            switch (key) {
                                case -7:
                                    break;
                                case -6:
                                case Canvas.FIRE:
                                    switch (actionIndex) {
                                        case 0:
                                            // A treasure other than the role's current one opens
                                            // the comparison popup (step 2); the one already
                                            // equipped is unequipped at once. GameCore.magic.equip
                                            // and unequip take the 1-based roleId.
                                            if (GameCore.magic.equipped[((Hero) game.world.party.elementAt(heroIndex)).roleId - 1] != scroll + cursor) {
                                                subState = 2;
                                                break pageSwitch;
                                            }
                                            GameCore.magic.unequip(scroll + cursor, ((Hero) game.world.party.elementAt(heroIndex)).roleId);
                                            subFocus = false;
                                            subState = 0;
                                            return;
                                        case 1: {
                                            // -1 in learned for this role means not yet learned
                                            // and opens the learn confirmation; otherwise a
                                            // message is queued and the popup stays open.
                                            if (GameCore.magic.learned[scroll + cursor][((Hero) game.world.party.elementAt(heroIndex)).roleId - 1] == -1) {
                                                subState = 3;
                                                break pageSwitch;
                                            }
                                            game.world.run(new String[]{"info", "当前人物已习得此仙术", "20", "1"}, false);
                                            break pageSwitch;
                                        }
                                        case 2: {
                                            // Stored levels are 0-based, so upgrading is offered
                                            // while the level is below maxLevel - 1; with maxLevel
                                            // 5 the last upgrade goes from 3 to 4.
                                            if (DrawUtil.treasureLevels[scroll + cursor] < GameCore.magic.maxLevel[scroll + cursor] - 1) {
                                                upgradeMode = 0;
                                                subState = 4;
                                                break pageSwitch;
                                            }
                                            game.world.run(new String[]{"info", "当前法宝已升至最高级", "20", "1"}, false);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    return;
                                case Canvas.UP:
                                    if (--actionIndex < 0) {
                                        actionIndex = 0;
                                        return;
                                    }
                                    return;
                                case Canvas.DOWN:
                                    if (++actionIndex > 2) {
                                        actionIndex = 2;
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                            // Only -7 reaches this point; the other keys return or leave the outer
                            // switch earlier.
                            subFocus = false;
                            subState = 0;
                            return;
                        case 2:
                            // Comparison popup: -7 goes back to the action menu, confirm equips
                            // and returns to the list.
                            switch (key) {
                                case -7:
                                    subState = 1;
                                    break;
                                case -6:
                                case Canvas.FIRE:
                                    // Equip takes the 1-based roleId; afterwards the popup closes
                                    // and focus returns to the list.
                                    GameCore.magic.equip(scroll + cursor, ((Hero) game.world.party.elementAt(heroIndex)).roleId);
                                    subFocus = false;
                                    subState = 0;
                                    return;
                                default:
                                    break;
                            }
                            return;
                        case 3:
                            // Learn confirmation: learn's result code picks the message, and every
                            // confirm closes the popup.
                            switch (key) {
                                case -7:
                                    subState = 1;
                                    break;
                                case -6:
                                case Canvas.FIRE:
                                    switch (GameCore.magic.learn(scroll + cursor, (Hero) game.world.party.elementAt(heroIndex))) {
                                        case 0: {
                                            game.world.run(new String[]{"info", "当前人物已习得此仙术", "20", "1"}, false);
                                            break;
                                        }
                                        case 1: {
                                            // The script is queued as one sequence: an info line,
                                            // a "ptext" entry, and three "if" entries balanced by
                                            // three "end" entries, with the "prestige" 500 entry
                                            // inside the nested result=1 branch and another info
                                            // line inside result=0. The upgrade handler queues the
                                            // same sequence.
                                            game.world.run(new String[]{"info", "修为不足，请换取！"}, false);
                                            game.world.run(new String[]{"ptext", "1", "43"}, false);
                                            game.world.run(new String[]{"if", "result=1"}, false);
                                            game.world.run(new String[]{"sendmsg", "23", "1", "0"}, false);
                                            game.world.run(new String[]{"if", "result=1"}, false);
                                            game.world.run(new String[]{"info", "发送成功！\\n得到500修为"}, false);
                                            game.world.run(new String[]{"info", "请及时保存游戏。"}, false);
                                            game.world.run(new String[]{"prestige", "500"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            game.world.run(new String[]{"if", "result=0"}, false);
                                            game.world.run(new String[]{"info", "短信未发送\\n无法换取！"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            break;
                                        }
                                        case 2: {
                                            game.world.run(new String[]{"info", "当前人物习得仙术成功", "20", "1"}, false);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    subFocus = false;
                                    subState = 0;
                                    return;
                                default:
                                    break;
                            }
                            return;
                        case 4:
                            // Upgrade confirmation: LEFT and RIGHT set the mode, -7 returns to the
                            // action menu without upgrading, and confirm calls upgrade and closes
                            // the popup.
                            switch (key) {
                                case -7:
                                    subState = 1;
                                    return;
                                case -6:
                                case Canvas.FIRE:
                                    // Result codes 0..5 each pick one message; any other code just
                                    // closes the popup.
                                    switch (GameCore.magic.upgrade(scroll + cursor, upgradeMode)) {
                                        case 0: {
                                            game.world.run(new String[]{"info", "当前法宝未获得", "20", "1"}, false);
                                            break;
                                        }
                                        case 1: {
                                            game.world.run(new String[]{"info", "修为不足，请换取！"}, false);
                                            game.world.run(new String[]{"ptext", "1", "43"}, false);
                                            game.world.run(new String[]{"if", "result=1"}, false);
                                            game.world.run(new String[]{"sendmsg", "23", "1", "0"}, false);
                                            game.world.run(new String[]{"if", "result=1"}, false);
                                            game.world.run(new String[]{"info", "发送成功！\\n得到500修为"}, false);
                                            game.world.run(new String[]{"info", "请及时保存游戏。"}, false);
                                            game.world.run(new String[]{"prestige", "500"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            game.world.run(new String[]{"if", "result=0"}, false);
                                            game.world.run(new String[]{"info", "短信未发送\\n无法换取！"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            game.world.run(new String[]{"end"}, false);
                                            break;
                                        }
                                        case 2: {
                                            game.world.run(new String[]{"info", (upgradeMode == 0 ? "玄玉结晶" : "玄玉碎片") + "不足", "20", "1"}, false);
                                            break;
                                        }
                                        case 3: {
                                            game.world.run(new String[]{"info", "当前法宝已升至最高级", "20", "1"}, false);
                                            break;
                                        }
                                        case 4: {
                                            game.world.run(new String[]{"info", "当前法宝升级失败", "20", "1"}, false);
                                            break;
                                        }
                                        case 5: {
                                            game.world.run(new String[]{"info", "当前法宝升级成功", "20", "1"}, false);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                    subFocus = false;
                                    subState = 0;
                                    return;
                                // LEFT selects mode 0 (left label) and RIGHT selects mode 1
                                // (right label).
                                case Canvas.LEFT:
                                    upgradeMode = 0;
                                    return;
                                case Canvas.RIGHT:
                                    upgradeMode = 1;
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                case 2: {
                    // One type list per equipment slot, types 10..14 for slots 0..4, matching the
                    // type - 10 slot mapping in update.
                    short[][] slotTypes = {{10}, {11}, {12}, {13}, {14}};
                    // Slot-list mode: the cursor is the slot, and UP and DOWN relist that slot's
                    // candidates with the unequip row first, so box 1 always shows the list for
                    // the highlighted slot.
                    if (category == -1) {
                        switch (key) {
                            case -7:
                                selectedItem = null;
                                tabFocus = true;
                                return;
                            case -6:
                            case Canvas.FIRE:
                                // The chosen slot becomes category and the cursor moves into the
                                // candidate list already loaded for it.
                                category = cursor;
                                cursor = 0;
                                break;
                            case Canvas.UP:
                                // Moving above slot 0 hands focus to the tab bar.
                                if (--cursor < 0) {
                                    cursor = 0;
                                    selectedItem = null;
                                    tabFocus = true;
                                    return;
                                }
                                ItemTable.listEquipment(slotTypes[cursor], items);
                                items.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            case Canvas.LEFT:
                                if (--heroIndex < 0) {
                                    heroIndex = game.world.party.size() - 1;
                                    return;
                                }
                                break;
                            case Canvas.RIGHT:
                                if (++heroIndex > game.world.party.size() - 1) {
                                    heroIndex = 0;
                                    return;
                                }
                                break;
                            case Canvas.DOWN:
                                // DOWN stops at the last slot, DrawUtil.equipSlots - 1, and still
                                // relists it.
                                if (++cursor > DrawUtil.equipSlots - 1) {
                                    cursor = DrawUtil.equipSlots - 1;
                                }
                                ItemTable.listEquipment(slotTypes[cursor], items);
                                items.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    switch (key) {
                        // Candidate-list mode: -7 goes back to the slot list at slot 0 with the
                        // candidates reloaded for that slot.
                        case -7:
                            category = -1;
                            scroll = 0;
                            cursor = 0;
                            selectedItem = null;
                            ItemTable.listEquipment(slotTypes[cursor], items);
                            items.insertElementAt(new String[]{"卸下装备"}, 0);
                            return;
                        case -6:
                        case Canvas.FIRE: {
                            Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                            // Row 0 unequips: the item in the chosen slot goes to setEquipped with
                            // false and the slot is cleared, then focus returns to the slot list.
                            // An empty slot ignores the key and keeps focus on the candidates.
                            if (scroll + cursor == 0) {
                                if (hero.equipment[category] != 0) {
                                    selectedItem = ItemTable.get(hero.equipment[category]);
                                    hero.setEquipped(selectedItem, false);
                                    hero.equipment[category] = 0;
                                    category = -1;
                                    scroll = 0;
                                    cursor = 0;
                                    ItemTable.listEquipment(slotTypes[cursor], items);
                                    items.insertElementAt(new String[]{"卸下装备"}, 0);
                                    return;
                                }
                                break;
                            }
                            // Rows after 0 are ShopItem entries; the one picked stays in
                            // selectedItem for the checks and for setEquipped.
                            selectedItem = (ShopItem) items.elementAt(scroll + cursor);
                            // Job check: data[1] must equal hero.job or be 0, which accepts any
                            // job.
                            if (selectedItem.data[1] != hero.job && selectedItem.data[1] != 0) {
                                game.world.run(new String[]{"info", "职业错误，无法装备", "20", "1"}, false);
                                return;
                            }
                            // data[length - 5] is the required level, compared with getStat(0, 0),
                            // the value drawEquipDetail shows as the level.
                            if (selectedItem.data[selectedItem.data.length - 5] > hero.getStat(0, 0)) {
                                game.world.run(new String[]{"info", "等级不足，无法装备", "20", "1"}, false);
                                return;
                            }
                            // Equipping goes through hero.setEquipped with true; the slot array is
                            // not written here. Focus then returns to the slot list at slot 0.
                            hero.setEquipped(selectedItem, true);
                            category = -1;
                            scroll = 0;
                            cursor = 0;
                            ItemTable.listEquipment(slotTypes[cursor], items);
                            items.insertElementAt(new String[]{"卸下装备"}, 0);
                            break;
                        }
                        case Canvas.UP:
                            // UP stops at row 0 and does not hand focus back to the slot list;
                            // only -7 does that.
                            if (cursor == 0 && scroll > 0) {
                                scroll--;
                            } else {
                                cursor = --cursor < 0 ? 0 : cursor;
                            }
                            textScroll = -20;
                            return;
                        case Canvas.DOWN: {
                            // Same window rule as page 0, with the 20-pixel rows of box 1.
                            int last = layout.boxHeight(layout.getFrame(), 1) / 20 - 1;
                            if (cursor == last && scroll + cursor < items.size() - 1) {
                                scroll++;
                            } else if (items.size() > last) {
                                cursor = ++cursor > last ? last : cursor;
                            } else {
                                cursor = ++cursor > items.size() - 1 ? items.size() - 1 : cursor;
                            }
                            textScroll = -20;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                case 3: {
                    // Types per bag group: 0..7, 10..14 and 30..31.
                    short[][] bagTypes = {{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11, 12, 13, 14}, {30, 31}};
                    // Group-tab mode: UP and DOWN change the group and relist it, confirm enters a
                    // non-empty list, and UP from group 0 hands focus to the tab bar.
                    if (subFocus) {
                        switch (key) {
                            case -7:
                                tabFocus = true;
                                this.tab = 3;
                                break;
                            case -6:
                            case Canvas.FIRE:
                                // An empty group keeps focus on the tabs.
                                if (items.size() > 0) {
                                    subFocus = false;
                                    return;
                                }
                                break;
                            case Canvas.UP:
                                // UP from group 0 keeps group 0, sets tabFocus and still relists
                                // that group.
                                if (--category < 0) {
                                    category = 0;
                                    tabFocus = true;
                                }
                                scroll = 0;
                                cursor = 0;
                                textScroll = -20;
                                ItemTable.listItems(bagTypes[category], items, 0);
                                return;
                            case Canvas.LEFT:
                                if (--heroIndex < 0) {
                                    heroIndex = game.world.party.size() - 1;
                                    return;
                                }
                                break;
                            case Canvas.RIGHT:
                                if (++heroIndex > game.world.party.size() - 1) {
                                    heroIndex = 0;
                                    return;
                                }
                                break;
                            case Canvas.DOWN:
                                // DOWN stops at group 2.
                                if (++category > 2) {
                                    category = 2;
                                }
                                scroll = 0;
                                cursor = 0;
                                textScroll = -20;
                                ItemTable.listItems(bagTypes[category], items, 0);
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    // List mode: -7 or LEFT return to the group tabs; confirm uses items from
                    // group 0 or runs the trigger of certain group-2 items.
                    switch (key) {
                        case -7:
                        case Canvas.LEFT:
                            subFocus = true;
                            break;
                        case -6:
                        case Canvas.FIRE:
                            if (category == 0 && items.size() > 0) {
                                selectedItem = (ShopItem) items.elementAt(scroll + cursor);
                                // Types 0 and 2 act on the current hero only; types 1, 3 and 6 act
                                // on every party member; other types do nothing.
                                switch (selectedItem.type) {
                                    case 0:
                                    case 2: {
                                        Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                                        // Type 2 items work only on a hero with special set, and a
                                        // special hero takes only type 2 items.
                                        if (selectedItem.type == 2 && !hero.special) {
                                            game.world.run(new String[]{"info", "无法使用！", "20", "1"}, false);
                                            return;
                                        }
                                        if (hero.special && selectedItem.type != 2) {
                                            game.world.run(new String[]{"info", "无法使用！", "20", "1"}, false);
                                            return;
                                        }
                                        // For type 0, hp and max hp are the getStat(3, 0) and
                                        // totalStat(hero, 2, 3) values drawEquipDetail shows, and
                                        // mp and max mp the 5 and 4 ones. An item with only
                                        // data[2] set is refused at full hp, one with only data[3]
                                        // at full mp, and one with both when both are full.
                                        if (hero.getStat(3, 0) >= GameCore.magic.totalStat(hero, 2, 3) && selectedItem.data[2] != 0
                                                && selectedItem.data[3] == 0 && selectedItem.type == 0) {
                                            game.world.run(new String[]{"info", "无法使用！", "20", "1"}, false);
                                            return;
                                        }
                                        if (hero.getStat(5, 0) >= GameCore.magic.totalStat(hero, 4, 3) && selectedItem.data[2] == 0
                                                && selectedItem.data[3] != 0 && selectedItem.type == 0) {
                                            game.world.run(new String[]{"info", "无法使用！", "20", "1"}, false);
                                            return;
                                        }
                                        if (hero.getStat(5, 0) >= GameCore.magic.totalStat(hero, 4, 3)
                                                && hero.getStat(3, 0) >= GameCore.magic.totalStat(hero, 2, 3) && selectedItem.data[2] != 0
                                                && selectedItem.data[3] != 0 && selectedItem.type == 0) {
                                            game.world.run(new String[]{"info", "无法使用！", "20", "1"}, false);
                                            return;
                                        }
                                        // The effect is applied, one unit is removed with
                                        // addItem(id, -1), and group 0 is relisted because the
                                        // stack may be gone.
                                        hero.useItem(selectedItem);
                                        ItemTable.addItem(selectedItem.id, -1);
                                        selectedItem = null;
                                        ItemTable.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, items, 0);
                                        // If the list shrank past the highlight, the window steps
                                        // back: with 3 items, the last highlighted at scroll 0 and
                                        // its last unit used, 2 items remain and the cursor moves
                                        // to row 1.
                                        if (items.size() <= cursor + scroll) {
                                            if (scroll != 0) {
                                                scroll--;
                                                return;
                                            }
                                            cursor--;
                                        }
                                        break;
                                    }
                                    case 1:
                                    case 3:
                                    case 6: {
                                        // Every party member gets the effect, one unit is removed,
                                        // and the list restarts from the top.
                                        for (int member = 0; member < game.world.party.size(); member++) {
                                            ((Hero) game.world.party.elementAt(member)).useItem(selectedItem);
                                        }
                                        ItemTable.addItem(selectedItem.id, -1);
                                        selectedItem = null;
                                        ItemTable.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, items, 0);
                                        scroll = 0;
                                        cursor = 0;
                                        return;
                                    }
                                    default:
                                        break;
                                }
                                return;
                            }
                            if (category == 2 && items.size() > 0) {
                                selectedItem = (ShopItem) items.elementAt(scroll + cursor);
                                // In group 2 only a type 31 item whose params[0] is 64 acts, by
                                // queueing trigger params[1] with the second run argument true.
                                if (selectedItem.type == 31 && selectedItem.params[0] == 64) {
                                    game.world.run(new String[]{"trigger", "" + selectedItem.params[1]}, true);
                                    return;
                                }
                            }
                            break;
                        case Canvas.UP:
                            // UP above row 0 returns focus to the group tabs.
                            if (cursor == 0 && scroll > 0) {
                                scroll--;
                            } else if (--cursor < 0) {
                                subFocus = true;
                                cursor = 0;
                            }
                            textScroll = -20;
                            return;
                        case Canvas.DOWN: {
                            int last = layout.boxHeight(layout.getFrame(), 0) / 20 - 1;
                            if (cursor == last && scroll + cursor < items.size() - 1) {
                                scroll++;
                            } else if (items.size() > last) {
                                cursor = ++cursor > last ? last : cursor;
                            } else {
                                cursor = ++cursor > items.size() - 1 ? items.size() - 1 : cursor;
                            }
                            textScroll = -20;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                }
                case 4:
                    // List mode, as in painting; confirm here only selects, and a confirm in
                    // detail mode performs the upgrade.
                    if (selectedItem == null && skillIndex == -1) {
                        switch (key) {
                            case -7:
                                tabFocus = true;
                                return;
                            case -6:
                            case Canvas.FIRE:
                                // Nothing to select when the hero has no item skills and the role
                                // has no skills.
                                if (items.size() + GameCore.magic.skillCount[((Hero) game.world.party.elementAt(heroIndex)).roleId - 1] == 0) {
                                    return;
                                }
                                // Rows past the item skills pick a role skill by offset; earlier
                                // rows pick the ShopItem.
                                if (scroll + cursor >= items.size()) {
                                    skillIndex = scroll + cursor - items.size();
                                    return;
                                }
                                selectedItem = (ShopItem) items.elementAt(scroll + cursor);
                                break;
                            case Canvas.UP:
                                if (cursor == 0 && scroll > 0) {
                                    scroll--;
                                } else if (--cursor < 0) {
                                    tabFocus = true;
                                    cursor = 0;
                                }
                                textScroll = -20;
                                return;
                            // Switching hero relists that hero's skills and restarts the window
                            // and text scroll, because the list now belongs to another hero.
                            case Canvas.LEFT:
                                if (--heroIndex < 0) {
                                    heroIndex = game.world.party.size() - 1;
                                }
                                ItemTable.listSkills(((Hero) game.world.party.elementAt(heroIndex)).skills, items, 0);
                                cursor = 0;
                                scroll = 0;
                                textScroll = -20;
                                return;
                            case Canvas.RIGHT:
                                if (++heroIndex > game.world.party.size() - 1) {
                                    heroIndex = 0;
                                }
                                ItemTable.listSkills(((Hero) game.world.party.elementAt(heroIndex)).skills, items, 0);
                                cursor = 0;
                                scroll = 0;
                                textScroll = -20;
                                return;
                            case Canvas.DOWN: {
                                int last = layout.boxHeight(layout.getFrame(), 0) / 20 - 1;
                                Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                                // Same window rule, with the role skills counted in the row total.
                                if (cursor == last && scroll + cursor < items.size() - 1 + GameCore.magic.skillCount[hero.roleId - 1]) {
                                    scroll++;
                                } else if (items.size() + GameCore.magic.skillCount[hero.roleId - 1] > last) {
                                    cursor = ++cursor > last ? last : cursor;
                                } else {
                                    cursor = ++cursor > items.size() - 1 + GameCore.magic.skillCount[hero.roleId - 1]
                                            ? items.size() - 1 + GameCore.magic.skillCount[hero.roleId - 1] : cursor;
                                }
                                textScroll = -20;
                                return;
                            }
                            default:
                                break;
                        }
                        return;
                    }
                    // Detail mode: -7 returns to the list without paying, confirm tries one
                    // upgrade.
                    switch (key) {
                        case -7:
                            selectedItem = null;
                            skillIndex = -1;
                            return;
                        case -6:
                        case Canvas.FIRE: {
                            Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                            short level;
                            int maxLevel;
                            short nextId;
                            short cost;
                            // Branch on whether the highlighted row is an item skill; the last
                            // five data entries of its item are the required level, current level,
                            // maximum level, next item id and cost. The required level checked is
                            // the one stored in the next item.
                            if (scroll + cursor <= items.size() - 1) {
                                short requiredLevel = ItemTable.get(selectedItem.data[selectedItem.data.length - 2]).data[ItemTable.get(selectedItem.data[selectedItem.data.length - 2]).data.length - 5];
                                level = selectedItem.data[selectedItem.data.length - 4];
                                maxLevel = selectedItem.data[selectedItem.data.length - 3];
                                nextId = selectedItem.data[selectedItem.data.length - 2];
                                cost = selectedItem.data[selectedItem.data.length - 1];
                                if (requiredLevel > hero.getStat(0, 0)) {
                                    game.world.run(new String[]{"info", "等级不足！\\n需要" + requiredLevel + "级", "20", "1"}, false);
                                    return;
                                }
                            } else {
                                // Role skills read level, maximum and cost from GameCore.magic
                                // tables; levels are 0-based, so maxLevel is skillMaxLevel - 1,
                                // and 5 levels give a top stored level of 4.
                                byte skill = GameCore.magic.skillIds[hero.roleId - 1][skillIndex];
                                level = GameCore.magic.skillLevels[hero.roleId - 1][skill];
                                maxLevel = GameCore.magic.skillMaxLevel[skill] - 1;
                                nextId = 0;
                                cost = GameCore.magic.skillCost[skill][level];
                            }
                            // At the top level no money is taken.
                            if (level == maxLevel) {
                                game.world.run(new String[]{"info", "已达到最高等级！", "20", "1"}, false);
                                return;
                            }
                            // Money short: a message and the same script shape as on page 1 are
                            // queued, here with a "money" 50000 entry inside the nested result=1
                            // branch, and the detail screen stays open.
                            if (cost > game.world.money) {
                                game.world.run(new String[]{"info", "金钱不足，请换取！"}, false);
                                game.world.run(new String[]{"ptext", "1", "41"}, false);
                                game.world.run(new String[]{"if", "result=1"}, false);
                                game.world.run(new String[]{"sendmsg", "21", "1", "0"}, false);
                                game.world.run(new String[]{"if", "result=1"}, false);
                                game.world.run(new String[]{"info", "发送成功！\\n得到50000两"}, false);
                                game.world.run(new String[]{"info", "请及时保存游戏。"}, false);
                                game.world.run(new String[]{"money", "50000"}, false);
                                game.world.run(new String[]{"end"}, false);
                                game.world.run(new String[]{"if", "result=0"}, false);
                                game.world.run(new String[]{"info", "短信未发送\\n无法换取！"}, false);
                                game.world.run(new String[]{"end"}, false);
                                game.world.run(new String[]{"end"}, false);
                                return;
                            }
                            // Money is taken before the skill changes.
                            game.world.money -= cost;
                            if (scroll + cursor <= items.size() - 1) {
                                // The hero's skill ids are scanned up to the first zero; the entry
                                // equal to the selected item's id is replaced with the next-level
                                // id and the list rebuilt.
                                for (int i = 0; i < hero.skills.length && hero.skills[i] != 0; i++) {
                                    if (hero.skills[i] == selectedItem.id) {
                                        hero.skills[i] = nextId;
                                        ItemTable.listSkills(hero.skills, items, 0);
                                        break;
                                    }
                                }
                            } else {
                                // The role skill's stored level rises by one and the hero gains
                                // the table bonuses of the new level for stats 2 and 4 with
                                // variant 3 and 6 and 7 with variant 0, the same pairs
                                // drawEquipDetail reads for max hp, max mp and the first two
                                // status rows.
                                int role = hero.roleId - 1;
                                byte skill = GameCore.magic.skillIds[role][scroll + cursor - items.size()];
                                GameCore.magic.skillLevels[role][skill]++;
                                hero.addStat(2, 3, GameCore.magic.skillMaxHp[skill][GameCore.magic.skillLevels[role][skill]], false);
                                hero.addStat(4, 3, GameCore.magic.skillMaxMp[skill][GameCore.magic.skillLevels[role][skill]], false);
                                hero.addStat(6, 0, GameCore.magic.skillAttack[skill][GameCore.magic.skillLevels[role][skill]], false);
                                hero.addStat(7, 0, GameCore.magic.skillDefense[skill][GameCore.magic.skillLevels[role][skill]], false);
                            }
                            selectedItem = null;
                            skillIndex = -1;
                            break;
                        }
                        default:
                            break;
                    }
                    return;
                case 5:
                    // Achievements: LEFT and RIGHT wrap over five groups and reset the window; UP
                    // and DOWN move within the group.
                    switch (key) {
                        case -7:
                            tabFocus = true;
                            break;
                        case Canvas.UP:
                            if (cursor == 0 && scroll > 0) {
                                scroll--;
                            } else if (--cursor < 0) {
                                tabFocus = true;
                                cursor = 0;
                            }
                            textScroll = -20;
                            return;
                        case Canvas.LEFT:
                            category--;
                            if (category < 0) {
                                category = 4;
                            }
                            scroll = 0;
                            cursor = 0;
                            return;
                        case Canvas.RIGHT:
                            category++;
                            if (category >= 5) {
                                category = 0;
                            }
                            scroll = 0;
                            cursor = 0;
                            return;
                        case Canvas.DOWN: {
                            int last = layout.boxHeight(layout.getFrame(), 0) / 20 - 1;
                            // Same window rule over categories[category].
                            if (cursor == last && scroll + cursor < game.achievements.categories[category].length - 1) {
                                scroll++;
                            } else if (game.achievements.categories[category].length > last) {
                                cursor = ++cursor > last ? last : cursor;
                            } else {
                                cursor = ++cursor > game.achievements.categories[category].length - 1 ? game.achievements.categories[category].length - 1 : cursor;
                            }
                            textScroll = -20;
                            return;
                        }
                        default:
                            break;
                    }
                    return;
                case 6:
                    switch (key) {
                        case -7:
                            tabFocus = true;
                            break;
                        case -6:
                        case Canvas.FIRE:
                            // Here scroll is the command index.
                            switch (scroll) {
                                case 0: {
                                    // Saves to slot 1 with the current scene id; the boolean
                                    // result chooses the message.
                                    if (game.world.save(1, game.scene.id)) {
                                        game.world.run(new String[]{"info", "存档成功", "20", "1"}, false);
                                        return;
                                    }
                                    game.world.run(new String[]{"info", "无法存档", "20", "1"}, false);
                                    return;
                                }
                                // Loading queues trigger 2, then loads slot 1.
                                case 1: {
                                    game.world.run(new String[]{"trigger", "2"}, false);
                                    game.world.load(1);
                                    return;
                                }
                                // The current volume is saved first so -7 on page 12 can restore
                                // it.
                                case 2:
                                    DrawUtil.savedVolume = DrawUtil.volume;
                                    this.page = 12;
                                    return;
                                case 3:
                                    game.showHelp(true);
                                    return;
                                case 4:
                                    this.page = 13;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        case Canvas.UP:
                            // UP past command 0 hands focus to the tab bar; DOWN stops at command
                            // 4.
                            scroll--;
                            if (scroll < 0) {
                                tabFocus = true;
                                scroll = 0;
                                return;
                            }
                            break;
                        case Canvas.DOWN:
                            scroll++;
                            if (scroll >= 5) {
                                scroll = 4;
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 10:
                    return;
                case 11:
                    return;
                case 12:
                    // Volume runs 0..9 and is passed to the player multiplied by 10, so 0..90.
                    switch (key) {
                        case -7:
                            // Cancel restores the saved volume and matches playback to it: the
                            // saved track restarts if the player was stopped and the restored
                            // volume is positive, and playback stops if the volume is zero.
                            DrawUtil.volume = DrawUtil.savedVolume;
                            game.player.setVolume(DrawUtil.savedVolume * 10);
                            if (game.player.isStopped() && DrawUtil.savedVolume > 0) {
                                game.player.setStopped(false);
                                game.player.play(this.musicTrack, musicMode);
                            } else if (DrawUtil.volume <= 0) {
                                game.player.setStopped(true);
                                game.player.stop();
                            }
                            this.page = 6;
                            return;
                        case -6:
                        case Canvas.FIRE:
                            // Confirm applies settings through DrawUtil with 0 for silence and 1
                            // otherwise, then returns to the system menu.
                            if (DrawUtil.volume == 0) {
                                DrawUtil.applySettings(true, game, 0);
                            } else {
                                DrawUtil.applySettings(true, game, 1);
                            }
                            this.page = 6;
                            break;
                        case Canvas.LEFT:
                            // Each LEFT lowers the volume by one; at zero with playback running,
                            // the player is paused and marked stopped.
                            if (DrawUtil.volume > 0) {
                                DrawUtil.volume--;
                                game.player.setVolume(DrawUtil.volume * 10);
                            }
                            if (DrawUtil.volume <= 0 && !game.player.isStopped()) {
                                game.player.setStopped(true);
                                game.player.pause();
                                return;
                            }
                            break;
                        case Canvas.RIGHT:
                            // Each RIGHT raises the volume, up to 9, and stopped playback restarts
                            // the saved track.
                            if (DrawUtil.volume < 9) {
                                DrawUtil.volume++;
                                game.player.setVolume(DrawUtil.volume * 10);
                            }
                            if (game.player.isStopped()) {
                                game.player.setStopped(false);
                                game.player.play(this.musicTrack, musicMode);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 13:
                    switch (key) {
                        // Only -6 exits the game; FIRE has no effect on this prompt.
                        case -7:
                            this.page = 6;
                            return;
                        case -6:
                            game.exit();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Key releases are ignored.
     */
    public final void onKeyUp(int keyCode) {
    }

    /**
     * Hero summary at (x, y): animation, level, hp, mp and experience bars with ratio texts, and
     * four status rows, each number followed by its compareMarks suffix when page is 2. It leaves
     * layout on action 1, so callers set their own action again.
     */
    private void drawEquipDetail(Graphics graphics, Hero hero, int index, int x, int y) {
        layout.setAction(1);
        layout.draw(graphics, x, y);
        // Both stat calls take a stat id and a variant: the maximums come from totalStat with
        // variant 3, the current values from getStat with variant 0.
        int maxHp = GameCore.magic.totalStat(hero, 2, 3);
        int hp = hero.getStat(3, 0);
        int maxMp = GameCore.magic.totalStat(hero, 4, 3);
        int mp = hero.getStat(5, 0);
        // levelExp is indexed by the current level to get the experience target shown by the bar
        // and ratio.
        int nextExp = ExpTable.levelExp[hero.getStat(0, 0)];
        int exp = hero.getStat(1, 0);
        // Widths pass through a whole percentage first: hp 45 of 120 gives 37 percent, and on a
        // 60-pixel bar 37 * 60 / 100 = 22 pixels. Each bar is drawn in full and clipped to its
        // width.
        int hpWidth = hp * 100 / maxHp * hpBar.getWidth() / 100;
        int mpWidth = mp * 100 / maxMp * mpBar.getWidth() / 100;
        int expWidth = exp * 100 / nextExp * expBar.getWidth() / 100;
        // heroAnims is indexed by the party position passed in, not by the hero's role.
        heroAnims[index].draw(graphics, x + layout.pointX(layout.getFrame(), 0), y + layout.pointY(layout.getFrame(), 0));
        DrawUtil.drawNumber(graphics, levelDigits, hero.getStat(0, 0), x + layout.pointX(layout.getFrame(), 1), y + layout.pointY(layout.getFrame(), 1), levelDigits.getWidth() / 10, levelDigits.getHeight(), 20);
        graphics.drawImage(barFrame, x + layout.pointX(layout.getFrame(), 2), y + layout.pointY(layout.getFrame(), 2), 20);
        graphics.drawImage(barFrame, x + layout.pointX(layout.getFrame(), 3), y + layout.pointY(layout.getFrame(), 3), 20);
        graphics.drawImage(expFrame, x + layout.pointX(layout.getFrame(), 6), y + layout.pointY(layout.getFrame(), 6), 20);
        graphics.setClip(x + layout.pointX(layout.getFrame(), 2), y + layout.pointY(layout.getFrame(), 2), hpWidth, hpBar.getHeight());
        graphics.drawImage(hpBar, x + layout.pointX(layout.getFrame(), 2), y + layout.pointY(layout.getFrame(), 2), 20);
        graphics.setClip(x + layout.pointX(layout.getFrame(), 3), y + layout.pointY(layout.getFrame(), 3), mpWidth, mpBar.getHeight());
        graphics.drawImage(mpBar, x + layout.pointX(layout.getFrame(), 3), y + layout.pointY(layout.getFrame(), 3), 20);
        graphics.setClip(x + layout.pointX(layout.getFrame(), 6), y + layout.pointY(layout.getFrame(), 6), expWidth, expBar.getHeight());
        graphics.drawImage(expBar, x + layout.pointX(layout.getFrame(), 6), y + layout.pointY(layout.getFrame(), 6), 20);
        // Ratio texts use ratioDigits with the digit strip's cell size; max hp and max mp carry
        // compareMarks[0] and [1] on page 2.
        DrawUtil.drawRatioText(graphics, ratioDigits, Integer.toString(hp), Integer.toString(maxHp) + (page == 2 ? compareMarks[0] : ""),
                x + layout.pointX(layout.getFrame(), 4), y + layout.pointY(layout.getFrame(), 4), digits.getWidth() / 14, digits.getHeight());
        DrawUtil.drawRatioText(graphics, ratioDigits, Integer.toString(mp), Integer.toString(maxMp) + (page == 2 ? compareMarks[1] : ""),
                x + layout.pointX(layout.getFrame(), 5), y + layout.pointY(layout.getFrame(), 5), digits.getWidth() / 14, digits.getHeight());
        DrawUtil.drawRatio(graphics, ratioDigits, exp, nextExp, x + layout.pointX(layout.getFrame(), 7), y + layout.pointY(layout.getFrame(), 7), digits.getWidth() / 14,
                digits.getHeight());
        int row1X = x + layout.pointX(layout.getFrame(), 8);
        int row1Y = y + layout.pointY(layout.getFrame(), 8);
        graphics.setClip(row1X, row1Y, statusWidth, statusHeight);
        graphics.drawImage(statusIcons, row1X, row1Y, 20);
        // The first two status rows add the hero's own value and the GameCore.magic total; the
        // last two add getStat variants 0 and 3. Rows 0, 1, 4 and 5 of the status strip label
        // them.
        DrawUtil.drawDigits(graphics, digits, hero.getStat(6, 0) + GameCore.magic.totalStat(hero, 6, 3) + (page == 2 ? compareMarks[2] : ""),
                row1X + statusWidth, row1Y + 3, digits.getWidth() / 14, digits.getHeight(), 20);
        int row2X = x + layout.pointX(layout.getFrame(), 9);
        int row2Y = y + layout.pointY(layout.getFrame(), 9);
        graphics.setClip(row2X, row2Y, statusWidth, statusHeight);
        graphics.drawImage(statusIcons, row2X, row2Y - statusHeight, 20);
        DrawUtil.drawDigits(graphics, digits, hero.getStat(7, 0) + GameCore.magic.totalStat(hero, 7, 3) + (page == 2 ? compareMarks[3] : ""),
                row2X + statusWidth, row2Y + 3, digits.getWidth() / 14, digits.getHeight(), 20);
        int row3X = x + layout.pointX(layout.getFrame(), 10);
        int row3Y = y + layout.pointY(layout.getFrame(), 10);
        graphics.setClip(row3X, row3Y, statusWidth, statusHeight);
        graphics.drawImage(statusIcons, row3X, row3Y - (statusHeight << 2), 20);
        DrawUtil.drawDigits(graphics, digits, hero.getStat(8, 0) + hero.getStat(8, 3) + (page == 2 ? compareMarks[4] : ""),
                row3X + statusWidth, row3Y + 3, digits.getWidth() / 14, digits.getHeight(), 20);
        int row4X = x + layout.pointX(layout.getFrame(), 11);
        int row4Y = y + layout.pointY(layout.getFrame(), 11);
        graphics.setClip(row4X, row4Y, statusWidth, statusHeight);
        graphics.drawImage(statusIcons, row4X, row4Y - statusHeight * 5, 20);
        DrawUtil.drawDigits(graphics, digits, hero.getStat(9, 0) + hero.getStat(9, 3) + (page == 2 ? compareMarks[5] : ""),
                row4X + statusWidth, row4Y + 3, digits.getWidth() / 14, digits.getHeight(), 20);
        // The hero-switch arrows show only when focus is in the page at the sub level.
        if (subFocus && !tabFocus) {
            // Bounce the hero-switch arrows back and forth
            if ((arrowOffset += arrowForward ? 1 : -1) > 3) {
                arrowForward = false;
            } else if (arrowOffset < 0) {
                arrowForward = true;
            }
            // The left arrow moves right by arrowOffset and the right arrow left by the same
            // amount, using cells 2 and 3 of the arrow strip.
            int leftX = x + layout.pointX(layout.getFrame(), 12) - arrowWidth / 2 + arrowOffset;
            int leftY = y + layout.pointY(layout.getFrame(), 12);
            graphics.setClip(leftX, leftY, arrowWidth, arrowHeight);
            graphics.drawImage(arrows, leftX - (arrowWidth << 1), leftY, 20);
            int rightX = x + layout.pointX(layout.getFrame(), 13) - arrowWidth / 2 - arrowOffset;
            int rightY = y + layout.pointY(layout.getFrame(), 13);
            graphics.setClip(rightX, rightY, arrowWidth, arrowHeight);
            graphics.drawImage(arrows, rightX - arrowWidth * 3, rightY, 20);
        }
    }

    /**
     * Paints the page-1 popup for the current subState over the list; step 0 paints nothing. Rows
     * use half steps of lineHeight + 2, so position k sits at y + step * k / 2.
     */
    private void drawSubPanel(Graphics graphics, int role) {
        switch (subState) {
            // Action menu: a box four characters wide and four line steps tall, centred on the
            // screen; with lineHeight 14 the step is 16 and the three labels sit at y + 8, y + 24
            // and y + 40.
            case 1: {
                int x = centerX - (TextMetrics.charWidth << 1);
                int y = centerY - (TextMetrics.lineHeight + 2 << 1);
                DrawUtil.fillBox(graphics, x, y, TextMetrics.charWidth << 2, TextMetrics.lineHeight + 2 << 2, DrawUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                for (int action = 0; action < 3; action++) {
                    // Row 1 of TREASURE_ACTIONS is used when the highlighted treasure is the one
                    // equipped by this role.
                    graphics.drawString(TREASURE_ACTIONS[GameCore.magic.equipped[role] == scroll + cursor ? 1 : 0][action], x + TextMetrics.charWidth * 3 / 2,
                            y + (TextMetrics.lineHeight + 2) * (1 + (action << 1)) / 2, 20);
                }
                // The highlight uses the same half-step formula with actionIndex.
                cursorAnim.draw(graphics, x + TextMetrics.charWidth * 3 / 2, y + (TextMetrics.lineHeight + 2) * (1 + (actionIndex << 1)) / 2);
                break;
            }
            // Comparison popup: for each stat, the highlighted treasure's value at its level minus
            // the value of the role's equipped treasure at that one's level; with nothing equipped
            // the plain value is shown.
            case 2: {
                int width = TextMetrics.charWidth * 7;
                int height = (TextMetrics.lineHeight + 2) * 7;
                int x = centerX - width / 2;
                int y = centerY - height / 2;
                DrawUtil.fillBox(graphics, x, y, width, height, DrawUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                Hero hero = (Hero) game.world.party.elementAt(heroIndex);
                // The name is centred by hand from its character count because it is drawn with
                // the left anchor.
                graphics.drawString(hero.name, centerX - hero.name.length() * TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) / 2, 20);
                switch (GameCore.magic.kind[scroll + cursor]) {
                    case 0: {
                        int attackDiff = GameCore.magic.attack[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        if (GameCore.magic.equipped[role] != -1) {
                            attackDiff -= GameCore.magic.attack[GameCore.magic.equipped[role]][DrawUtil.treasureLevels[GameCore.magic.equipped[role]]];
                        }
                        graphics.drawString("攻击:", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 3 / 2, 20);
                        // Each number sits one half step below its label and is prefixed ";" when
                        // positive and "<" otherwise.
                        DrawUtil.drawDigits(graphics, digits, (attackDiff > 0 ? ";" : "<") + attackDiff,
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2 << 2) / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        int defenseDiff = GameCore.magic.defense[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        if (GameCore.magic.equipped[role] != -1) {
                            defenseDiff -= GameCore.magic.defense[GameCore.magic.equipped[role]][DrawUtil.treasureLevels[GameCore.magic.equipped[role]]];
                        }
                        graphics.drawString("防御:", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 5 / 2, 20);
                        DrawUtil.drawDigits(graphics, digits, (defenseDiff > 0 ? ";" : "<") + defenseDiff,
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2) * 6 / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        int vitalityDiff = GameCore.magic.vitality[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        if (GameCore.magic.equipped[role] != -1) {
                            vitalityDiff -= GameCore.magic.vitality[GameCore.magic.equipped[role]][DrawUtil.treasureLevels[GameCore.magic.equipped[role]]];
                        }
                        graphics.drawString("体力:", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 7 / 2, 20);
                        DrawUtil.drawDigits(graphics, digits, (vitalityDiff > 0 ? ";" : "<") + vitalityDiff,
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2 << 3) / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        int energyDiff = GameCore.magic.energy[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        if (GameCore.magic.equipped[role] != -1) {
                            energyDiff -= GameCore.magic.energy[GameCore.magic.equipped[role]][DrawUtil.treasureLevels[GameCore.magic.equipped[role]]];
                        }
                        graphics.drawString("内力:", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 9 / 2, 20);
                        DrawUtil.drawDigits(graphics, digits, (energyDiff > 0 ? ";" : "<") + energyDiff,
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2) * 10 / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    // Bonus kinds show only the highlighted value, prefixed ";" when positive and
                    // followed by "=".
                    case 1: {
                        short bonus = GameCore.magic.goldBonus[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        graphics.drawString("获得金钱增加:", centerX, y + (TextMetrics.lineHeight + 2) * 3 / 2, 17);
                        DrawUtil.drawDigits(graphics, digits, (bonus > 0 ? ";" : "") + bonus + "=",
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2) * 6 / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    case 2: {
                        short bonus = GameCore.magic.expBonus[scroll + cursor][DrawUtil.treasureLevels[scroll + cursor]];
                        graphics.drawString("获得经验增加:", centerX, y + (TextMetrics.lineHeight + 2) * 3 / 2, 17);
                        DrawUtil.drawDigits(graphics, digits, (bonus > 0 ? ";" : "") + bonus + "=",
                                x + TextMetrics.charWidth * 3, y + (TextMetrics.lineHeight + 2) * 6 / 2, digits.getWidth() / 14,
                                digits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    default:
                        graphics.setClip(0, 0, 240, 320);
                        return;
                }
            }
            // Learn confirmation: shows learnCost of the highlighted treasure and two answer
            // labels; the keys choose, so no cursor is drawn.
            case 3: {
                int width = TextMetrics.charWidth * 9;
                int height = (TextMetrics.lineHeight + 2) * 5;
                int x = centerX - width / 2;
                int y = centerY - height / 2;
                DrawUtil.fillBox(graphics, x, y, width, height, DrawUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                graphics.drawString("学习仙术需：", centerX, y + (TextMetrics.lineHeight + 2) / 2, 17);
                graphics.drawString("修为" + GameCore.magic.learnCost[scroll + cursor], centerX, y + (TextMetrics.lineHeight + 2) * 3 / 2, 17);
                graphics.drawString("是否学习？", centerX, y + (TextMetrics.lineHeight + 2) * 5 / 2, 17);
                graphics.drawString("是", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 7 / 2, 20);
                graphics.drawString("否", x + width - TextMetrics.charWidth * 3 / 2, y + (TextMetrics.lineHeight + 2) * 7 / 2, 20);
                break;
            }
            // Upgrade confirmation: header and left label in red, then level n + 1 -> n + 2
            // because levels are stored 0-based, the cost at the current level, and before and
            // after values from the level and level + 1 table columns.
            case 4: {
                int width = TextMetrics.charWidth * 9;
                int height = (TextMetrics.lineHeight + 2) * 9;
                int x = centerX - width / 2;
                int y = centerY - height / 2;
                DrawUtil.fillBox(graphics, x, y, width, height, DrawUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16711680);
                graphics.drawString("普通升级可能失败", centerX, y + (TextMetrics.lineHeight + 2) / 2, 17);
                graphics.drawString("超级", x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 15 / 2, 20);
                graphics.setColor(16777215);
                int treasure = scroll + cursor;
                byte level = DrawUtil.treasureLevels[treasure];
                graphics.drawString("法宝等级：" + (level + 1) + "->" + (level + 2), x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 3 / 2, 20);
                graphics.drawString("需要修为：" + GameCore.magic.upgradeCost[treasure][level], x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 5 / 2, 20);
                switch (GameCore.magic.kind[treasure]) {
                    case 0:
                        graphics.drawString("体力：" + GameCore.magic.vitality[treasure][level] + "->" + GameCore.magic.vitality[treasure][level + 1],
                                x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 7 / 2, 20);
                        graphics.drawString("内力：" + GameCore.magic.energy[treasure][level] + "->" + GameCore.magic.energy[treasure][level + 1],
                                x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 9 / 2, 20);
                        graphics.drawString("攻击：" + GameCore.magic.attack[treasure][level] + "->" + GameCore.magic.attack[treasure][level + 1],
                                x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 11 / 2, 20);
                        graphics.drawString("防御：" + GameCore.magic.defense[treasure][level] + "->" + GameCore.magic.defense[treasure][level + 1],
                                x + TextMetrics.charWidth / 2, y + (TextMetrics.lineHeight + 2) * 13 / 2, 20);
                        break;
                    case 1:
                        graphics.drawString("获得金钱增加", centerX, y + (TextMetrics.lineHeight + 2) * 9 / 2, 17);
                        graphics.drawString(GameCore.magic.goldBonus[treasure][level] + "% ->" + GameCore.magic.goldBonus[treasure][level + 1] + "%", centerX,
                                y + (TextMetrics.lineHeight + 2) * 11 / 2, 17);
                        break;
                    case 2:
                        graphics.drawString("获得经验增加", centerX, y + (TextMetrics.lineHeight + 2) * 9 / 2, 17);
                        graphics.drawString(GameCore.magic.expBonus[treasure][level] + "% ->" + GameCore.magic.expBonus[treasure][level + 1] + "%", centerX,
                                y + (TextMetrics.lineHeight + 2) * 11 / 2, 17);
                        break;
                    default:
                        break;
                }
                graphics.drawString("普通", x + width - TextMetrics.charWidth * 5 / 2, y + (TextMetrics.lineHeight + 2) * 15 / 2, 20);
                // The cursor sits on the left label for mode 0 and on the right label for mode 1.
                cursorAnim.draw(graphics, x + (upgradeMode == 0 ? TextMetrics.charWidth / 2 : width - TextMetrics.charWidth * 5 / 2), y + (TextMetrics.lineHeight + 2) * 15 / 2);
                break;
            }
            default:
                break;
        }
        // The popup cases that clip strips rely on this reset, or on their own resets before
        // returning.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Tab bar on layout action 0: the highlight image at point tab, then the eight tab icons at
     * points 0..7; it leaves layout on action 0.
     */
    private void drawFrame(Graphics graphics) {
        layout.setAction(0);
        graphics.setClip(0, 0, 240, 320);
        // The highlight is drawn first so the icons are painted over it.
        graphics.drawImage(tabBar, centerX + layout.pointX(layout.getFrame(), tab), centerY + layout.pointY(layout.getFrame(), tab), 20);
        // Icons are centred in the highlight image: a 30-pixel bar and a 20-pixel icon give an
        // offset of 5.
        int offsetX = tabBarWidth - tabIconWidth >> 1;
        int offsetY = tabBarHeight - tabIconHeight >> 1;
        for (int index = 0; index < 8; index++) {
            int iconX = centerX + layout.pointX(layout.getFrame(), index) + offsetX;
            int iconY = centerY + layout.pointY(layout.getFrame(), index) + offsetY;
            graphics.setClip(iconX, iconY, tabIconWidth, tabIconHeight);
            // The strip is shifted left by index cells under a one-cell clip, so icon column index
            // shows at each tab.
            graphics.drawImage(tabIcons, iconX - tabIconWidth * index, iconY, 20);
        }
        graphics.setClip(0, 0, 240, 320);
    }
}
