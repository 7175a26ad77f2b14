/*
 * Opens each run menu and system menu entry from play and leaves it with the right soft key. It
 * checks the phase each entry opens and that back lands on the same menu scene. The pet entry is
 * tried before and after petCount is set to 1, since what it opens depends on that count. One game
 * runs throughout, so each step starts from the cursor the last step left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 8: the run menu (left soft key in play) and the system menu (right soft key in play). */
public class MenusTest extends Emulator {

    @Test
    public void runMenuAndSystemMenuOpenTheirScreens() throws Exception {
        newGame();
        key(SOFT_LEFT);
        waitUntil("the run menu", () -> player.phase == 6);
        assertSame(player.runMenuScene, player.currentScene);
        // bag, mission, hero state: each opens its screen, back returns to the run menu
        int[] screens = {2, 1, 20};
        for (int i = 0; i < screens.length; i++) {
            // The lambdas need effectively final copies of i, hence entry.
            int entry = i;
            waitUntil("entry " + i, () -> player.currentScene.cursor == entry);
            key(FIRE);
            waitUntil("screen " + screens[i], () -> player.phase == screens[entry]);
            key(SOFT_RIGHT);
            waitUntil("the run menu again", () -> player.phase == 6 && player.currentScene == player.runMenuScene);
            // RIGHT after each return moves to the next entry, so the loop leaves the cursor on 3,
            // the pet entry.
            key(RIGHT);
        }
        // No pet yet: the pet entry only says so
        waitUntil("the pet entry", () -> player.currentScene.cursor == 3);
        key(FIRE);
        waitUntil("no pet", () -> player.phase == 14 && player.subState == 5);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);

        // Stands for the pet job's first pet
        screen.tileMap.petCount = 1;
        key(SOFT_LEFT);
        waitUntil("the run menu", () -> player.phase == 6);
        // LEFT steps the cursor down: 4 is the shop entry, 3 the pet entry.
        key(LEFT);
        waitUntil("the shop entry", () -> player.currentScene.cursor == 4);
        key(LEFT);
        waitUntil("the pet entry", () -> player.currentScene.cursor == 3);
        key(FIRE);
        // With a pet the entry opens the pet switch, phase 9, and waiting until petScreenDelay
        // exceeds 3 lets that screen take keys before back is pressed.
        waitUntil("the pet switch taking keys", () -> player.phase == 9 && player.petScreenDelay > 3);
        key(SOFT_RIGHT);
        waitUntil("the run menu again", () -> player.phase == 6);
        key(RIGHT);
        waitUntil("the shop entry", () -> player.currentScene.cursor == 4);
        key(FIRE);
        waitUntil("the shop", () -> player.phase == 7);
        key(SOFT_RIGHT);
        waitUntil("the run menu again", () -> player.phase == 6);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);

        // The system menu: continue, option, help, sms, exit
        systemMenu();
        assertSame(player.systemMenuScene, player.currentScene);
        // FIRE on entry 0, continue, closes the menu straight back into play.
        key(FIRE);
        waitUntil("continue", () -> screen.screenState == 2 && player.phase == 0);
        systemMenu();
        // Phases opened by system menu entries 1 to 4: option, help, the SMS shop and the return
        // question.
        int[] entries = {17, 16, 4, 1111};
        for (int i = 0; i < entries.length; i++) {
            int entry = i + 1;
            key(DOWN);
            waitUntil("entry " + entry, () -> player.currentScene.cursor == entry);
            key(FIRE);
            int phase = entries[i];
            waitUntil("screen " + phase, () -> player.phase == phase);
            key(SOFT_RIGHT);
            // Back must land on systemMenuScene itself with its cursor kept, so the next DOWN
            // reaches the following entry.
            waitUntil("the system menu again", () -> player.phase == 11 && player.currentScene == player.systemMenuScene);
        }
        // Visiting option and leaving with back must not change the music flag that the first-boot
        // yes set.
        assertEquals("music kept on", 2, player.musicFlag);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
    }
}
