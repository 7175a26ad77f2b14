import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 23: fades, the ending of level 25, the cutscene of a special level, a story scene. */
public class TransitionsTest extends Emulator {

    @Test
    public void levelChangesFadeAndPlayTheirScenes() throws Exception {
        newGame();
        // All 25 levels passed as far as the story goes (jobs 11, 17)
        player.storyProgress = 25;
        // The licence, bought through the level select's offer (paid test stand-in)
        payBilling();
        signPage(1);
        key(FIRE);
        keys(FIRE, 2);
        key(SOFT_LEFT);
        waitUntil("the second SMS popup", () -> player.subState == 6);
        key(SOFT_LEFT);
        waitUntil("the licence", () -> player.subState == 3 && player.coins == 5);
        key(FIRE);
        // Level 25: its story scene, the ending, the fade back to the village
        keys(RIGHT, 3);
        pick(4);
        waitUntil("the story scene", () -> screen.screenState == 4 && player.phase == 3);
        assertEquals(25, screen.level);
        while (player.phase == 3) {
            key(FIRE);
        }
        assertEquals("the ending", 4, screen.screenState);
        waitFrames(25);
        key(KEY_5);
        waitUntil("the fade", () -> screen.screenState == 5);
        waitUntil("the village", () -> screen.screenState == 2 && screen.level == 0);
        // Picking level 14 from the village leads to the special level 26: its cutscene
        specialLevelToItsExit(3, 26);
        assertEquals("是否返回村子？", player.confirmText);
        key(FIRE);
        waitUntil("the village", () -> screen.screenState == 2 && screen.level == 0);
        // Level 11, the last open one, played as level 27: its exit opens level 12
        player.storyProgress = 11;
        specialLevelToItsExit(0, 27);
        assertEquals("level 12 open", 12, player.storyProgress);
        key(FIRE);
        waitUntil("the village", () -> screen.screenState == 2 && screen.level == 0);
        // Level 9: its story scene in state 4, then play
        signPage(1);
        pick(3);
        waitUntil("the story scene", () -> screen.screenState == 4 && player.phase == 3);
        assertEquals(9, screen.level);
        while (player.phase == 3) {
            key(FIRE);
        }
        waitUntil("play in level 9", () -> screen.screenState == 2);
    }

    // The level select at the sign, turned to a page.
    private static void signPage(int page) throws InterruptedException {
        levelSelect();
        keys(RIGHT, page);
        assertEquals(page, player.levelPage);
    }

    // Row n of the sign's third page: the special level's cutscene, 0 skips it, right to its exit.
    private static void specialLevelToItsExit(int n, int level) throws InterruptedException {
        signPage(2);
        pick(n);
        waitUntil("the cutscene", () -> screen.screenState == 7);
        assertEquals(level, screen.level);
        key(KEY_0);
        waitUntil("play in level " + level, () -> screen.screenState == 2);
        holdUntil(RIGHT, "the exit", () -> screen.screenState != 2);
    }

    // Row n of the page: FIRE starts the closing fade.
    private static void pick(int n) throws InterruptedException {
        keys(DOWN, n);
        assertEquals(n, player.currentScene.cursor);
        key(FIRE);
        waitUntil("the fade", () -> screen.screenState == 5);
    }
}
