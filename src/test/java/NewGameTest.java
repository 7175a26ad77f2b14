/*
 * Starts a new game from the main menu, waits through setup phase 13 and the opening dialog, then
 * checks the village state before holding RIGHT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: a new game sets up the village and plays it with the HUD. */
public class NewGameTest extends Emulator {

    @Test
    public void newGameReachesTheVillageInPlay() throws Exception {
        toMainMenu();
        key(FIRE);
        waitUntil("the level setup", () -> player.phase == 13);
        openingDialog();
        assertEquals(0, screen.level);
        assertEquals(0, player.phase);
        assertSame("the play HUD", player.gameScene, player.currentScene);
        assertEquals("a fresh hero", 60, hero().stats[3]);
        assertEquals("the trainer's first task is offered", 0, screen.itemBank.entries[0].status);
        // stats[8] is read before walking; the hold ends once it exceeds this value by more than
        // 30.
        int x = hero().stats[8];
        holdUntil(RIGHT, "the hero walking", () -> hero().stats[8] > x + 30);
    }
}
