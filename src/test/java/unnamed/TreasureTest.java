/*
 * Exercises the treasure page, tab 1, where openMenu leaves the menu. Treasures are equipped,
 * learned and upgraded through their popups. The tests check Magic totals, 修为 points, item counts
 * and refusal dialogs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

public class TreasureTest {
    private static Hero hero() {
        return (Hero) game.world.party.elementAt(0);
    }

    /**
     * Opens page 1's popup on the row-th treasure and picks the action-th entry.
     */
    private static void popup(int row, int action) {
        press(FIRE);
        press(DOWN, row);
        press(FIRE);
        press(DOWN, action);
        press(FIRE);
    }

    @Test
    public void equipAndTakeOffATreasure() {
        openMenu();
        Magic magic = GameCore.magic;
        // totalStat(hero, 2, 3) is 400 plus 30 with treasure 0 equipped, 400 plus 90 with treasure
        // 1, and 400 with none.
        assertEquals(400 + 30, magic.totalStat(hero(), 2, 3));
        popup(1, 0);
        press(FIRE);
        assertEquals(1, magic.equipped[0]);
        assertEquals(400 + 90, magic.totalStat(hero(), 2, 3));
        assertEquals(18, magic.totalStat(hero(), 7, 3));
        press(FIRE);
        press(FIRE);
        // Taking it off leaves slot 0 at -1, meaning empty.
        assertEquals(-1, magic.equipped[0]);
        assertEquals(400, magic.totalStat(hero(), 2, 3));
    }

    @Test
    public void learnATreasureOnceAndOnlyWithTheCost() {
        World world = openMenu().world;
        Magic magic = GameCore.magic;
        popup(1, 1);
        press(FIRE);
        // Learning moves learned[1][0] from -1 to 0 and costs 500 of the 800 points.
        assertEquals(0, magic.learned[1][0]);
        assertEquals(800 - 500, world.points);
        assertEquals(1, world.dialogs.count());
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("already learned", 1, world.dialogs.count());
        assertEquals(300, world.points);
        press(FIRE);
        press(-7);
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        // Treasure 2 needs more than the 300 points left, so it stays unlearned and the exchange
        // prompt opens.
        assertEquals(-1, magic.learned[2][0]);
        assertEquals(300, world.points);
        assertEquals("too few points: the 修为 exchange", 1, world.dialogs.count());
        press(FIRE);
        // With sent false from openMenu, accepting the exchange adds no points.
        press(-6);
        press(FIRE);
        assertEquals(300, world.points);
    }

    /**
     * From the list, upgrades the selected treasure: mode 0 超级, 1 普通.
     */
    private static void upgrade(int mode) {
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        press(RIGHT, mode);
        press(FIRE);
    }

    @Test
    public void upgradeATreasureWithEachRefusal() {
        World world = openMenu().world;
        press(FIRE);
        // A super upgrade costs 200 points (800 to 600) and one item 30, leaving 1.
        upgrade(0);
        assertEquals(1, DrawUtil.treasureLevels[0]);
        assertEquals(600, world.points);
        assertEquals(1, ItemTable.get(30).count);
        press(FIRE);
        // With no item 30, the same upgrade is refused and nothing is paid.
        ItemTable.get(30).count = 0;
        upgrade(0);
        assertEquals("no 玄玉结晶", 1, DrawUtil.treasureLevels[0]);
        assertEquals(600, world.points);
        assertEquals(1, world.dialogs.count());
        press(FIRE);
        upgrade(1);
        assertEquals("普通 pays with or without success", 2, ItemTable.get(31).count);
        // A normal upgrade takes 400 points, 600 to 200, so the next one finds too few.
        assertEquals(200, world.points);
        press(FIRE);
        upgrade(1);
        assertEquals("too few points", 2, ItemTable.get(31).count);
        assertEquals(1, world.dialogs.count());
        press(FIRE);
        press(-7);
        // Four DOWNs select treasure 4, already at level 3, whose upgrade is refused as the top
        // level.
        press(DOWN, 4);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        assertEquals("top level: 当前法宝已升至最高级", 1, world.dialogs.count());
        assertEquals(3, DrawUtil.treasureLevels[4]);
    }
}
