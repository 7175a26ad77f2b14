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
        greetChief();
        handIn(0);
        assertEquals("task 0 reward", 3, hero.amounts[0]);
        assertEquals(50, hero.amounts[37]);
        // Task 1 (talk to the cook, 275), offered next
        assertEquals(0, screen.itemBank.entries[1].status);
        accept(1);
        waitUntil("the arrow over the cook", () -> player.iconState == 2 && player.arrowTarget == 4);
        use(75);
        waitUntil("the cook's menu", () -> player.phase == 14 && player.npcMenuIndex == 0);
        key(SOFT_RIGHT);
        waitUntil("task 1 met", () -> screen.itemBank.entries[1].status == 2);
        handIn(1);
        assertEquals("task 1 reward", 2, hero.amounts[1]);
        assertEquals(100, hero.amounts[37]);
        assertEquals("task 2 offered", 0, screen.itemBank.entries[2].status);
    }

    // At the trainer: task n accepted, back to play.
    private static void accept(int n) throws InterruptedException {
        trainer();
        acceptTask(n);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // At the trainer: task n handed in, the reward box closed, back to play.
    private static void handIn(int n) throws InterruptedException {
        trainer();
        handInTask(n);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2);
        assertEquals(-1, player.selectedTask);
    }
}
