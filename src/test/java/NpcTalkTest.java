import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the opening story dialog with portraits, the NPC menus and the reward box. */
public class NpcTalkTest extends Emulator {

    @Test
    public void storyDialogNpcMenusAndRewardBox() throws Exception {
        toMainMenu();
        key(FIRE);
        waitUntil("the opening dialog", () -> screen.screenState == 4 && player.phase == 3);
        assertEquals(0, player.dialogIndex);
        // The portraits of the pages shown, in order (chief 4, hero 0 ...)
        StringBuffer portraits = new StringBuffer().append(player.portraitIds[0][0]);
        int line = 0;
        while (player.phase == 3) {
            key(FIRE);
            if (player.phase == 3 && player.dialogLine > line) {
                line = player.dialogLine;
                portraits.append(' ').append(player.portraitIds[0][line]);
            }
        }
        assertEquals("4 0 4 0 4 5", portraits.toString());
        waitUntil("play", () -> screen.screenState == 2);

        // The cook (npcUi1) refuses before the chief's task is done
        use(75);
        waitUntil("the cook's menu", () -> player.phase == 14);
        assertSame(player.npcMenuScene, player.currentScene);
        key(FIRE);
        waitUntil("the cook's message", () -> player.subState == 6);
        assertTrue(player.messageText.indexOf("村长") >= 0);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);

        // The trainer (npcUi2): upgrade is locked, tasks offer the first one
        trainer();
        assertSame(player.trainerMenuScene, player.currentScene);
        key(DOWN);
        waitUntil("the upgrade entry", () -> player.currentScene.cursor == 1);
        key(FIRE);
        waitUntil("the upgrade refused", () -> player.subState == 6);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);
        key(FIRE);
        waitUntil("the trainer's menu", () -> player.phase == 14);
        acceptTask(0);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);

        greetChief();
        trainer();
        handInTask(0);
        assertEquals(0, player.rewardIndex);
        assertEquals("3 raw food", 3, hero().amounts[0]);
        assertEquals("50 gold", 50, hero().amounts[37]);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
    }
}
