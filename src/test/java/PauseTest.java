/*
 * Calls hideNotify and showNotify directly in two states. In play, hiding opens the system menu
 * with keys disabled, and SOFT_RIGHT returns to play. Over the run menu, hiding sets screenState
 * 888, and only KEY_5 brings the run menu back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 9: the host hides the game: play opens the system menu, other screens wait for key 5. */
public class PauseTest extends Emulator {

    @Test
    public void hideNotifyPausesAndKeyFiveResumes() throws Exception {
        newGame();
        screen.hideNotify();
        waitUntil("the system menu", () -> screen.screenState == 3 && player.phase == 11);
        assertSame(player.systemMenuScene, player.currentScene);
        assertFalse("keys are off while hidden", KeyInput.enabled);
        screen.showNotify();
        assertEquals("no key wait over the system menu", 0, screen.pauseFlag);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);

        // The run menu is kept behind "按5键继续游戏"
        key(SOFT_LEFT);
        waitUntil("the run menu", () -> player.phase == 6);
        screen.hideNotify();
        waitUntil("the pause", () -> screen.screenState == 888);
        // A second hideNotify while already paused must leave state 888 in place, so the FIRE
        // check below still sees it.
        screen.hideNotify();
        screen.showNotify();
        key(FIRE);
        assertEquals("only 5 resumes", 888, screen.screenState);
        key(KEY_5);
        waitUntil("the run menu again", () -> screen.screenState == 3 && player.phase == 6);
        // Resuming with KEY_5 clears pauseFlag, just as showNotify does over the system menu.
        assertEquals(0, screen.pauseFlag);
        key(RIGHT);
        // A cursor move proves the run menu takes keys again after the resume.
        waitUntil("its keys work", () -> player.currentScene.cursor == 1);
    }
}
