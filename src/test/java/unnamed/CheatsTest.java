/*
 * Drives the cheat page and the script runner with key presses from Phone. The tests check that a
 * bought cheat pays out only when SmsBilling.sent is set, and that a false "if" skips its whole
 * block, nested blocks included.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Phone.*;

import org.junit.Test;

import sms.SmsBilling;

public class CheatsTest {
    /**
     * Opens page 0 and buys the cheat on row 4 (一万两, trigger 204) with 是.
     */
    private static void buyFourthCheat(boolean sent) {
        openMenu();
        SmsBilling.sent = sent;
        // LEFT from tab 1 lands on tab 0, the cheat page.
        press(LEFT);
        press(FIRE);
        press(DOWN, 4);
        // Four DOWNs reach row 4 as scroll 1 plus cursor 3, so the list has already scrolled once.
        assertEquals(1, menu().scroll);
        assertEquals(3, menu().cursor);
        press(FIRE);
        assertEquals(1, game.world.dialogs.count());
        press(DOWN);
        assertEquals("keys do not reach the menu while the prompt is open", 3, menu().cursor);
        press(-6);
    }

    @Test
    public void aCheatIsNotBoughtWhenTheSmsIsNotSent() {
        buyFourthCheat(false);
        assertEquals(1, game.world.dialogs.count());
        press(FIRE);
        assertEquals(0, game.world.dialogs.count());
        assertFalse(game.world.busy);
        // 3000 is the starting money that openMenu restores from slot 9, so nothing was paid.
        assertEquals(3000, game.world.money);
    }

    @Test
    public void aSentSmsGivesTheCheat() {
        buyFourthCheat(true);
        press(FIRE);
        press(FIRE);
        // 13000 is the starting 3000 plus the cheat's 10000.
        assertEquals(13000, game.world.money);
    }

    @Test
    public void aFalseIfSkipsToItsOwnEnd() {
        World world = openMenu().world;
        String[][] script = {{"if", "result=1"}, {"if", "result=0"}, {"money", "1"}, {"end"}, {"money", "2"}, {"end"}, {"money", "4"}};
        // With result 0, the outer if fails and skips to its own end, so only money 4 runs, giving
        // 4. With result 1, only the inner block is skipped, so 2 and 4 run, giving 6.
        for (int result = 0; result < 2; result++) {
            world.money = 0;
            world.result = result;
            for (int i = 0; i < script.length; i++) {
                world.run(script[i], false);
            }
            world.update();
            assertEquals(result == 0 ? 4 : 6, world.money);
        }
    }

    @Test
    public void theShortfallExchangeAsksThenSaysNotSent() {
        World world = openMenu().world;
        world.money = 0;
        press(RIGHT, 3);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(1, world.dialogs.count());
        press(FIRE);
        // The left soft key answers the prompt; because sent is false, sendmsg sets result 0 and a
        // not-sent dialog follows.
        press(-6);
        assertEquals(0, world.result);
        assertEquals(1, world.dialogs.count());
        press(FIRE);
        assertEquals(0, world.dialogs.count());
        assertEquals(0, world.money);
    }
}
