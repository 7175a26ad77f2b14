import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: the sign's level select, the area map, the level title, the exit back to the village. */
public class LevelSelectTest extends Emulator {

    @Test
    public void signOpensLevelOneThroughMapAndTitleAndItsExitLeadsHome() throws Exception {
        newGame();
        // Task 4 accepted at the chief (job 11): level 1 open
        player.storyProgress = 1;
        use(49);
        waitUntil("the level select", () -> player.phase == 28);
        Scene page = player.currentScene;
        assertEquals("兰河", page.findChild("label25").text);
        assertEquals("兰河渡口", page.findChild("label20").text);
        assertEquals(0, page.findChild("label20").colour);
        assertEquals("locked, grey", 7368816, page.findChild("label21").colour);
        // The mistake: down onto a locked level, right onto a locked page
        key(DOWN);
        key(RIGHT);
        assertEquals(0, page.cursor);
        assertEquals(0, player.levelPage);
        key(FIRE);
        waitUntil("the fade", () -> screen.screenState == 5);
        waitUntil("the area map", () -> screen.screenState == 8);
        waitUntil("its last page", () -> screen.menu.page == 5);
        key(KEY_0);
        waitUntil("play in level 1", () -> screen.screenState == 2 && screen.level == 1);
        assertTrue("the level title", player.heroMp > 0 && player.statusIndex == 1);
        // Through the monsters to the exit
        fightTo(1000);
        holdUntil(RIGHT, "the exit", () -> screen.screenState != 2);
        assertEquals(14, player.phase);
        assertEquals(7, player.subState);
        assertEquals("是否返回村子？", player.confirmText);
        assertEquals("the last open level passed", 2, player.storyProgress);
        key(FIRE);
        waitUntil("the fade", () -> screen.screenState == 5);
        waitUntil("the village", () -> screen.screenState == 2 && screen.level == 0);
    }

    // Walks right to x; monsters ahead (also those still coming) are first beaten with the flame.
    private static void fightTo(int x) throws InterruptedException {
        try {
            for (int i = 0; i < 600 && screen.screenState == 2 && (hero().stats[8] < x || monsterAhead(150)); i++) {
                if (monsterAhead(90)) {
                    screen.keyReleased(RIGHT);
                    key(FIRE);
                } else if (hero().stats[8] < x) {
                    screen.keyPressed(RIGHT);
                    waitFrames(1);
                } else {
                    screen.keyReleased(RIGHT);
                    waitFrames(1);
                }
            }
        } finally {
            screen.keyReleased(RIGHT);
        }
        assertTrue("alive at " + x, hero().stats[8] >= x && hero().stats[3] > 0);
    }

    private static boolean monsterAhead(int reach) {
        Cell[][] cells = screen.tileMap.cells;
        for (int row = 2; row <= 24; row++) {
            for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                int dx = cells[row][i].stats[8] - hero().stats[8];
                if (cells[row][i].stats[3] > 0 && dx > -10 && dx < reach) {
                    return true;
                }
            }
        }
        return false;
    }
}
