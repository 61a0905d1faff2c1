/*
 * Tests the system page, tab 6, which is reached by three LEFTs from tab 1 (through 0 and 7). It
 * covers saving and loading, the volume screen, achievement categories, the help overlay and exit.
 * Keys go through Phone, and the results are read from World, Magic, DrawUtil, the player and the
 * rendered screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SystemPageTest {
    @Test
    public void loadingPutsBackWhatWasSaved() {
        GameCore game = openMenu();
        World world = game.world;
        Hero hero = (Hero) world.party.elementAt(0);
        Magic magic = GameCore.magic;
        press(LEFT, 3);
        press(FIRE);
        // The first row saves; a single dialog confirms it, and FIRE closes it.
        press(FIRE);
        assertEquals("存档成功", 1, world.dialogs.count());
        press(FIRE);
        // Each change below touches a different table that World.transfer writes, so the load has
        // to restore all of them.
        world.money = 1;
        world.points = 2;
        hero.setEquipped(ItemTable.get(12), true);
        ItemTable.addItem(1, -3);
        magic.equip(2, 1);
        magic.learned[3][0] = 0;
        DrawUtil.treasureLevels[2] = 3;
        hero.skills[0] = 41;
        magic.skillLevels[0][1] = 2;
        press(DOWN);
        // The second row loads, and its trigger 2 returns to the scene.
        press(FIRE);
        assertTrue("trigger 2 goes back to the scene", game.screen instanceof Scene);
        assertEquals(3000, world.money);
        assertEquals(800, world.points);
        assertEquals(11, hero.equipment[0]);
        assertEquals(15, hero.getStat(6, 3));
        assertEquals(1, ItemTable.get(12).count);
        // Item 1 is back at 5 after addItem(1, -3) had taken it to 2.
        assertEquals(5, ItemTable.get(1).count);
        assertEquals(0, magic.equipped[0]);
        assertEquals(-1, magic.learned[3][0]);
        assertEquals(0, DrawUtil.treasureLevels[2]);
        assertEquals(40, hero.skills[0]);
        assertEquals(0, magic.skillLevels[0][1]);
    }

    @Test
    public void theVolumeScreenChangesCancelsAndApplies() {
        GameCore game = openMenu();
        // Starting at 1, one LEFT gives 0 and stops the music, and RIGHT restarts track 0.
        DrawUtil.volume = 1;
        press(LEFT, 3);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        press(LEFT);
        assertEquals(0, DrawUtil.volume);
        assertTrue(game.player.isStopped());
        press(RIGHT);
        assertFalse(game.player.isStopped());
        assertEquals(0, game.player.track);
        press(RIGHT);
        // The right soft key cancels, so the volume returns to the 1 it had on entry.
        press(-7);
        assertEquals(1, DrawUtil.volume);
        assertEquals(6, menu().page);
        press(FIRE);
        // This time three RIGHTs from 1 give 4, and FIRE applies it.
        press(RIGHT, 3);
        press(FIRE);
        assertEquals(6, menu().page);
        DrawUtil.volume = 7;
        DrawUtil.applySettings(false, game, 1);
        // Applying the stored settings overwrites the 7 with the 4 saved by the apply.
        assertEquals("read back as a new start does", 4, DrawUtil.volume);
    }

    @Test
    public void achievementCategoriesWrapBothWays() {
        openMenu();
        press(RIGHT, 4);
        press(FIRE);
        // LEFT from category 0 wraps to category 4; its single entry keeps DOWN at index 0.
        press(LEFT);
        press(DOWN);
        assertEquals("category 4 has one achievement", 0, menu().scroll + menu().cursor);
        press(RIGHT);
        // RIGHT wraps back to category 0, and six DOWNs stop at index 5, its last entry.
        press(DOWN, 6);
        assertEquals("category 0 has six", 5, menu().scroll + menu().cursor);
    }

    @Test
    public void helpShowsOverTheMenuAndTheNextKeyOnlyClosesIt() {
        openMenu();
        press(LEFT, 3);
        press(FIRE);
        // The fourth row opens help.
        press(DOWN, 3);
        press(FIRE);
        int[] shown = screen();
        // Pixel (20, 250) is covered by the help panel's colour.
        assertEquals("the help panel covers the menu", DrawUtil.panelColors[0], shown[250 * 240 + 20]);
        int white = 0;
        // Counts white pixels in the first text line's band, x 20 to 219, to show that text was
        // drawn.
        for (int y = 70; y < 70 + TextMetrics.lineHeight; y++) {
            for (int x = 20; x < 220; x++) {
                white += shown[y * 240 + x] == 16777215 ? 1 : 0;
            }
        }
        assertTrue("its first line of text", white > 0);
        // This DOWN only closes help: the pixel changes but scroll stays 3, and the page keeps the
        // keys.
        press(DOWN);
        assertTrue(DrawUtil.panelColors[0] != screen()[250 * 240 + 20]);
        assertEquals(6, menu().page);
        assertEquals(3, menu().scroll);
        assertFalse(menu().tabFocus);
        press(DOWN);
        assertEquals(4, menu().scroll);
    }

    /**
     * Ends the game for good: the MIDlet stays destroyed, and the other tests go on with the
     * GameCore they drive directly. Exiting ends the loop, so the loop runs while the keys are
     * pressed.
     */
    @Test
    public void exitAsksFirstAndTheLeftSoftKeyEndsTheGame() throws InterruptedException {
        openMenu();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        press(LEFT, 3);
        press(FIRE);
        // The fifth row asks for confirmation on page 13.
        press(DOWN, 4);
        press(FIRE);
        assertEquals(13, menu().page);
        // The loop runs only around the FIRE press, so that a wrongly ending game would show.
        game.start();
        press(FIRE);
        game.stop();
        assertEquals(13, menu().page);
        assertNotNull("FIRE does not end the game", MIDletBridge.getMIDletContext(midlet));
        press(-7);
        assertEquals(6, menu().page);
        press(FIRE);
        // A new thread group lets the test find the loop thread that start() spawns, since it
        // inherits this group; exactly one is expected.
        ThreadGroup loop = new ThreadGroup("game loop");
        Thread starter = new Thread(loop, new Runnable() {
            public void run() {
                game.start();
            }
        });
        starter.start();
        starter.join();
        Thread[] loopThread = new Thread[1];
        assertEquals(1, loop.enumerate(loopThread));
        // The left soft key confirms the exit, and the test waits up to ten seconds for the loop
        // to end.
        press(-6);
        loopThread[0].join(10000);
        assertFalse("the game loop ends", loopThread[0].isAlive());
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
    }
}
