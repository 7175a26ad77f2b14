import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: a saved game, back to the main menu, 继续游戏 restores the hero, the bag and the task. */
public class ContinueTest extends Emulator {

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        toMainMenu();
        // No save yet: the continue entry is skipped
        key(DOWN);
        waitUntil("the cursor past the continue entry", () -> player.menuCursor == 2);
        key(UP);
        waitUntil("the cursor back on new game", () -> player.menuCursor == 0);
        key(FIRE);
        openingDialog();
        // Stands for the play job's results: hurt, gold and two raw food picked up
        hero().stats[3] = 45;
        hero().amounts[37] = 120;
        player.addItem(0);
        hero().amounts[0] = 2;
        trainer();
        acceptTask(0); // and saved
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);

        systemMenu();
        backToMainMenu();
        assertEquals("the continue entry is chosen", 1, player.menuCursor);
        key(FIRE);
        waitUntil("play resumed", () -> screen.screenState == 2 && player.phase == 0);
        assertEquals(0, screen.level);
        assertEquals("hero HP", 45, hero().stats[3]);
        assertEquals("gold", 120, hero().amounts[37]);
        assertEquals("raw food", 2, hero().amounts[0]);
        assertEquals("in the bag", 0, player.itemIds[0]);
        assertEquals("the accepted task", 0, player.selectedTask);
        assertEquals(1, screen.itemBank.entries[0].status);
    }
}
