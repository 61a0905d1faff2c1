/*
 * Checks the menu's tab bar. The left soft key on the scene opens it on tab 1 with the bar
 * focused, and LEFT and RIGHT wrap across tabs 0 to 7. FIRE hands the keys to a page, and the
 * right soft key or UP from its top row gives them back. Tab 7 and the right soft key lead back to
 * the scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class MenuTabsTest {
    @Test
    public void leftSoftKeyOnTheSceneOpensTheMenuOnTab1() {
        GameCore game = openMenu();
        assertTrue(game.screen instanceof MenuPanel);
        assertEquals(1, menu().tab);
        assertEquals(1, menu().page);
        assertTrue(menu().tabFocus);
    }

    @Test
    public void theTabBarWrapsBothWaysAndEachPageTakesAndGivesBackTheKeys() {
        openMenu();
        // Eight RIGHTs from tab 1 visit 2 to 7, wrap to 0 and end on 1 again.
        int[] order = {2, 3, 4, 5, 6, 7, 0, 1};
        for (int i = 0; i < order.length; i++) {
            press(RIGHT);
            assertEquals(order[i], menu().tab);
            assertEquals(order[i], menu().page);
        }
        // Two LEFTs from 1 wrap through 0 to 7, and the RIGHT after them puts the loop's start on
        // tab 0.
        press(LEFT);
        press(LEFT);
        assertEquals(7, menu().tab);
        press(RIGHT);
        // Only tabs 0 to 6 are walked, because tab 7 does not take the keys.
        for (int tab = 0; tab < 7; tab++) {
            assertEquals(tab, menu().page);
            press(FIRE);
            assertFalse("page " + tab + " takes the keys on FIRE", menu().tabFocus);
            press(-7);
            assertTrue("page " + tab + " gives them back on the right soft key", menu().tabFocus);
            press(DOWN);
            assertFalse(menu().tabFocus);
            press(UP);
            assertTrue("page " + tab + " gives them back on UP from its top row", menu().tabFocus);
            press(RIGHT);
        }
        assertEquals(7, menu().page);
        // On tab 7 without FIRE, DOWN leaves the bar focused.
        press(DOWN);
        assertTrue(menu().tabFocus);
    }

    @Test
    public void tab7AndTheRightSoftKeyGoBackToTheScene() {
        GameCore game = openMenu();
        press(LEFT, 2);
        assertEquals(7, menu().tab);
        press(FIRE);
        // FIRE on tab 7 and then one more key are enough to reach the scene.
        press(DOWN);
        assertTrue(game.screen instanceof Scene);
        press(-6);
        assertTrue(game.screen instanceof MenuPanel);
        // After reopening, the right soft key and one more key also end on the scene.
        press(-7);
        press(DOWN);
        assertTrue(game.screen instanceof Scene);
    }
}
