import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: the trainer's first two tasks, offered, accepted, tracked by the arrow, handed in. */
public class TasksTest extends Emulator {

    @Test
    public void trainerTasksAreAcceptedTrackedAndRewarded() throws Exception {
        newGame();
        Cell hero = hero();
        // Task 0 (talk to the chief, requirement 280): offered, accepted at the trainer
        accept(0);
        // The mistake: handing in before talking to the chief
        use(79);
        key(FIRE);
        assertEquals("not done yet", 1, player.subState);
        key(SOFT_RIGHT);
        use(80);
        waitUntil("the chief's menu", () -> player.phase == 14 && player.npcMenuIndex == 5);
        key(SOFT_RIGHT);
        waitUntil("task 0 met", () -> screen.itemBank.entries[0].status == 2);
        handIn(0);
        assertEquals("task 0 reward", 3, hero.amounts[0]);
        assertEquals(50, hero.amounts[37]);
        // Task 1 (talk to the cook, 275), offered next
        assertEquals(0, screen.itemBank.entries[1].status);
        accept(1);
        waitUntil("the arrow over the cook", () -> player.iconState == 2 && player.animLength == 4);
        use(75);
        waitUntil("the cook's menu", () -> player.phase == 14 && player.npcMenuIndex == 0);
        key(SOFT_RIGHT);
        waitUntil("task 1 met", () -> screen.itemBank.entries[1].status == 2);
        handIn(1);
        assertEquals("task 1 reward", 2, hero.amounts[1]);
        assertEquals(100, hero.amounts[37]);
        assertEquals("task 2 offered", 0, screen.itemBank.entries[2].status);
    }

    // At the trainer: 任务 → the offer of task n → yes → accepted → back to play.
    private static void accept(int n) throws InterruptedException {
        use(79);
        waitUntil("the trainer's menu", () -> player.phase == 14 && player.npcMenuIndex == 4);
        key(FIRE);
        waitUntil("the offer", () -> player.phase == 24 && player.offeredTask == n);
        key(FIRE);
        assertEquals("是否接受任务", 2, player.subState);
        key(FIRE);
        assertEquals(1, screen.itemBank.entries[n].status);
        assertEquals(n, player.selectedTask);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // At the trainer: 任务 hands task n in, the reward box, back to play.
    private static void handIn(int n) throws InterruptedException {
        use(79);
        waitUntil("the trainer's menu", () -> player.phase == 14 && player.npcMenuIndex == 4);
        key(FIRE);
        assertEquals("任务完成", 2, player.subState);
        assertEquals(3, screen.itemBank.entries[n].status);
        key(FIRE);
        assertEquals("the reward box", 4, player.subState);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
        assertEquals(-1, player.selectedTask);
    }
}
