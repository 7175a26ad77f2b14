/*
 * Follows the first launch from the loading bar through the music question, answered yes, and the
 * intro to the main menu, checking the state each step leaves behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: launch, loading, the first-boot music question, the intro and the main menu. */
public class LaunchTest extends Emulator {

    @Test
    public void bootsThroughLoadingAndQuestionToMainMenu() throws Exception {
        start();
        // Waiting for phase -1 first proves the loading bar is shown at all.
        waitUntil("the loading bar", () -> player.phase == -1);
        waitUntil("the first-boot question", () -> player.phase == 27);
        // The bar counts up to 105 before the question appears.
        assertEquals("loading ends with a full bar", 105, player.loadingProgress);
        key(SOFT_LEFT);
        waitUntil("the intro", () -> player.phase == 12);
        assertEquals("yes turns the music on", 2, player.musicFlag);
        waitUntil("the intro's last stage", () -> player.animPhase == 4);
        key(KEY_0);
        waitUntil("the main menu", () -> player.phase == 5);
        assertSame(player.mainMenuScene, player.currentScene);
        assertEquals(3, screen.screenState);
    }
}
