import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Task book rules: each requirement class of ZMissionData, the hand-in, the chief's story steps. */
public class TaskRulesTest extends Emulator {

    @BeforeClass
    public static void play() throws Exception {
        newGame();
    }

    @Test
    public void itemRequirementReadsTheBag() {
        // Task 8: one item 3
        hero().amounts[3] = 0;
        assertFalse(player.meetsRequirements(8));
        assertEquals(1, screen.itemBank.entries[8].status);
        hero().amounts[3] = 1;
        assertTrue(player.meetsRequirements(8));
        assertEquals(2, screen.itemBank.entries[8].status);
        hero().amounts[3] = 0;
    }

    // countTaskProgress takes one path for every class; meetsRequirements reads counters[0] for 1xx.
    @Test
    public void killRequirementCountsItsMonsterOnly() {
        // Task 2: 102, monster row 2 and not row 3
        screen.itemBank.counters[0] = 0;
        player.selectedTask = 2;
        assertEquals(-1, player.countTaskProgress(0, 3));
        assertFalse(player.meetsRequirements(2));
        assertEquals(0, player.countTaskProgress(0, 2));
        assertTrue(player.meetsRequirements(2));
        player.selectedTask = -1;
        screen.itemBank.counters[0] = 0;
    }

    // The remaining classes (2xx-3xx, 5xx) read counters[id / 100 - 1].
    @Test
    public void cardGameRequirementReadsItsCounter() {
        // Task 7: 500, counter 4
        screen.itemBank.counters[4] = 0;
        assertFalse(player.meetsRequirements(7));
        screen.itemBank.counters[4] = 1;
        assertTrue(player.meetsRequirements(7));
        screen.itemBank.counters[4] = 0;
    }

    @Test
    public void fireRequirementReadsTheFireLevel() {
        // Task 12: 401, fire level 2
        hero().stats[41] = 1;
        assertFalse(player.meetsRequirements(12));
        hero().stats[41] = 2;
        assertTrue(player.meetsRequirements(12));
        hero().stats[41] = 1;
    }

    @Test
    public void albumRequirementReadsThePercentage() {
        // Task 23: 600, 20 % of 22 cards: 4 give 18, 5 give 22
        player.collectedCount = 4;
        assertFalse(player.meetsRequirements(23));
        player.collectedCount = 5;
        assertTrue(player.meetsRequirements(23));
        player.collectedCount = 0;
    }

    @Test
    public void handInTakesTheItemPaysAndOffersTheNext() throws Exception {
        // Tasks 0-7 done, the chief's task 8 accepted (job 11); two items 3 picked up (job 7)
        for (int i = 0; i < 8; i++) {
            screen.itemBank.entries[i].status = 3;
        }
        screen.itemBank.entries[8].status = 1;
        player.offeredTask = 8;
        player.selectedTask = 8;
        player.addItem(3);
        hero().amounts[3] = 2;
        int gold = hero().amounts[37];
        waitUntil("task 8 met", () -> screen.itemBank.entries[8].status == 2);
        chief();
        assertEquals("任务完成", 2, player.subState);
        assertEquals(3, screen.itemBank.entries[8].status);
        assertEquals(1, hero().amounts[3]);
        assertEquals(gold + 80, hero().amounts[37]);
        assertEquals(0, screen.itemBank.entries[9].status);
        assertEquals(9, player.offeredTask);
        assertEquals(-1, player.selectedTask);
        keys(FIRE, 2);
        waitUntil("play", () -> screen.screenState == 2);
    }

    @Test
    public void chiefsTask4OpensTheFirstLevels() throws Exception {
        // Tasks 0-3 done (job 11)
        for (int i = 0; i < 4; i++) {
            screen.itemBank.entries[i].status = 3;
        }
        screen.itemBank.entries[4].status = 0;
        player.offeredTask = 4;
        player.storyProgress = 0;
        chief();
        waitUntil("the chief's offer", () -> player.phase == 31);
        keys(FIRE, 2);
        assertEquals("accepted: level 1 open", 1, player.storyProgress);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
        // Three monsters of row 3 beaten in level 1 (job 7)
        screen.itemBank.counters[0] = 3;
        // Levels 1 and 2 passed at their exits before the hand-in (job 17)
        player.storyProgress = 3;
        waitUntil("task 4 met", () -> screen.itemBank.entries[4].status == 2);
        chief();
        assertEquals("handed in: level 3 stays open", 3, player.storyProgress);
        assertEquals(10, screen.menu.recordCount);
        keys(FIRE, 2);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // FIRE at the chief, then on his menu's entry.
    private static void chief() throws InterruptedException {
        use(80);
        waitUntil("the chief's menu", () -> player.phase == 14);
        key(FIRE);
    }
}
