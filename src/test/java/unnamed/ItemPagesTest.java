/*
 * Exercises, by key presses, the equipment, item-use and item-skill pages, which are tabs 2, 3 and
 * 4 to the right of tab 1. The tests check hero stats, bag counts, money and the refusal dialogs.
 * Each test starts from the state openMenu loads from slot 9.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ItemPagesTest {
    private static Hero hero(int index) {
        return (Hero) game.world.party.elementAt(index);
    }

    /**
     * Dismisses a refusal, asserting it was shown.
     */
    private static void refused(String why) {
        assertEquals(why, 1, game.world.dialogs.count());
        // FIRE closes the refusal so later presses reach the menu again.
        press(FIRE);
    }

    @Test
    public void equipRefuseAndTakeOffAWeapon() {
        openMenu();
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // Equipping item 12 swaps the weapons: 12 leaves the bag and the previously worn 11
        // returns to it.
        assertEquals(12, hero(0).equipment[0]);
        assertEquals(0, ItemTable.get(12).count);
        assertEquals(1, ItemTable.get(11).count);
        // getStat(6, 3) follows the weapon: 30 with item 12, 0 with none below, and 15 with item
        // 11 in SystemPageTest.
        assertEquals(30, hero(0).getStat(6, 3));
        assertEquals(5, hero(0).getStat(7, 3));
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        refused("等级不足，无法装备");
        press(DOWN);
        press(FIRE);
        refused("职业错误，无法装备");
        assertEquals(12, hero(0).equipment[0]);
        // Three UPs return to the top row, where the worn weapon is listed, and FIRE there takes
        // it off.
        press(UP, 3);
        press(FIRE);
        assertEquals(0, hero(0).equipment[0]);
        assertEquals(1, ItemTable.get(12).count);
        assertEquals(0, hero(0).getStat(6, 3));
    }

    @Test
    public void useItemsOnOneHeroThePartyAndRunABagTrigger() {
        openMenu();
        press(RIGHT, 2);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // One use raises hero 0's value to 430 and takes item 1 from 5 to 4, so the next use is
        // refused and the count stays at 4.
        assertEquals(430, hero(0).getStat(3, 0));
        assertEquals(4, ItemTable.get(1).count);
        press(FIRE);
        refused("HP already full");
        assertEquals(4, ItemTable.get(1).count);
        press(DOWN, 3);
        press(FIRE);
        refused("灵兽丹 is for special heroes");
        press(DOWN);
        press(FIRE);
        // The party item reaches heroes 1 and 2 in one use, and item 5 drops to 1.
        assertEquals(300, hero(1).getStat(3, 0));
        assertEquals(240, hero(2).getStat(3, 0));
        assertEquals(1, ItemTable.get(5).count);
        press(UP);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        refused("a special hero uses only type 2");
        press(DOWN, 3);
        press(FIRE);
        press(FIRE);
        assertEquals(0, ItemTable.get(4).count);
        press(UP, 4);
        press(DOWN, 2);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        // A single open dialog shows that the bag item's trigger ran its first script line.
        assertEquals("the 锦囊 runs trigger 100", 1, game.world.dialogs.count());
    }

    @Test
    public void upgradeItemAndBuiltInSkillsWithTheirRefusals() throws IOException {
        World world = openMenu().world;
        press(RIGHT, 3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        // Upgrading the first item skill costs 500 money (3000 to 2500) and raises skills[0] from
        // 40 to 41.
        assertEquals(2500, world.money);
        assertEquals(41, hero(0).skills[0]);
        press(FIRE);
        press(FIRE);
        refused("等级不足");
        assertEquals(2500, world.money);
        // The right soft key backs out of the popup so DOWN can select the built-in skill.
        press(-7);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        assertEquals(2000, world.money);
        assertEquals(1, GameCore.magic.skillLevels[0][0]);
        // 45 is hero 0's seventh starting stat, and level 1 of the built-in skill adds 5.
        assertEquals(45 + 5, hero(0).getStat(6, 0));
        press(RIGHT);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        refused("已达到最高等级");
        assertEquals(2000, world.money);
        press(-7);
        // With a third item skill, hero 1 has five rows, which overflows the four shown, so the
        // scroll arrow must be drawn.
        hero(1).skills[2] = 44;
        press(RIGHT);
        press(LEFT);
        int[] arrow = new int[1];
        Image.createImage("/system/13.png").getRGB(arrow, 0, 1, 0, 0, 1, 1);
        // The arrow's top-left pixel, masked to RGB as screen() does, must appear at x 120, y 238.
        assertEquals("3 item and 2 built-in skills overflow 4 rows", arrow[0] & 16777215, screen()[238 * 240 + 120]);
    }
}
