/*
 * Opens help and about from the main menu, and help from the system menu. It checks that help
 * pages stop at the last page and that the right soft key returns to the screen and cursor it came
 * from. One game serves all three visits, so each step starts where the previous one left the
 * menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 4: help and about from the main menu, help from the system menu; back returns there. */
public class HelpAboutTest extends Emulator {

    @Test
    public void helpAndAboutReturnWhereTheyCameFrom() throws Exception {
        toMainMenu();
        // Help is the fifth entry (the continue entry is skipped without a save)
        key(DOWN);
        // Without a save the first DOWN jumps from 0 straight to 2, so each step waits on the
        // cursor value instead of counting presses.
        waitUntil("past the continue entry", () -> player.menuCursor == 2);
        key(DOWN);
        waitUntil("settings", () -> player.menuCursor == 3);
        key(DOWN);
        waitUntil("the help entry", () -> player.menuCursor == 4);
        key(FIRE);
        waitUntil("help", () -> player.phase == 16);
        Scene help = player.currentScene;
        assertSame(player.helpScene, help);
        key(RIGHT);
        waitUntil("page 2", () -> help.currentPage == 1);
        key(RIGHT);
        waitUntil("page 3", () -> help.currentPage == 2);
        key(RIGHT);
        // Help has three pages, 0 to 2, and RIGHT on the last page leaves currentPage at 2.
        assertEquals("no page past the last", 2, help.currentPage);
        key(LEFT);
        waitUntil("back to page 2", () -> help.currentPage == 1);
        key(SOFT_RIGHT);
        waitUntil("the main menu", () -> player.phase == 5);
        // The return keeps the cursor on help, so the next DOWN reaches about at 5.
        assertEquals(4, player.menuCursor);

        key(DOWN);
        waitUntil("the about entry", () -> player.menuCursor == 5);
        key(FIRE);
        waitUntil("about", () -> player.phase == 15);
        assertSame(player.aboutScene, player.currentScene);
        key(FIRE);
        assertEquals("FIRE does nothing on about", 15, player.phase);
        key(SOFT_RIGHT);
        waitUntil("the main menu", () -> player.phase == 5);
        assertEquals(5, player.menuCursor);

        // From play: the system menu's third entry
        key(DOWN);
        // From about, DOWN moves to exit at 6 and then wraps to new game at 0.
        waitUntil("exit", () -> player.menuCursor == 6);
        key(DOWN);
        waitUntil("new game", () -> player.menuCursor == 0);
        key(FIRE);
        openingDialog();
        systemMenu();
        entry(2);
        waitUntil("help", () -> player.phase == 16);
        // Help opened from the system menu starts at page 0, even though the earlier visit ended
        // on page 1.
        assertEquals(0, player.currentScene.currentPage);
        key(SOFT_RIGHT);
        waitUntil("the system menu again", () -> player.phase == 11);
        assertSame(player.systemMenuScene, player.currentScene);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
    }
}
