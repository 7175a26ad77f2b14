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
        levelSelect();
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
        levelOne();
        assertTrue("the level title", player.levelTitleTimer > 0 && player.levelTitleIndex == 1);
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
}
