/*
 * Two tests run in name order and share the stored save, because b_ expects task 0's status 3
 * written by a_. a_ seeds hero stats, the bag, the task book, the album and the pet cells, saves,
 * and continues from the main menu to check each value. b_ buys the licence, declines and then
 * accepts overwriting the save with a new game, and checks that slot 295 survives.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The save's rules: what saveGame writes restoreGame gives back; the licence outlives a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveRulesTest extends Emulator {

    @Test
    public void a_roundTripRestoresTheSlotsThatMatter() throws Exception {
        newGame();
        systemMenu();
        // Stand for the results of play, the bag, tasks, the album and the pets (jobs 7, 10, 11,
        // 15, 16, 19)
        int[] hp = {37, 100, 3, 2};
        hero().stats[3] = 37;
        hero().stats[7] = 100;
        hero().stats[41] = 3;
        hero().stats[44] = 2;
        player.addItem(1);
        hero().amounts[1] = 4;
        screen.itemBank.entries[0].status = 3;
        screen.itemBank.entries[1].status = 1;
        player.selectedTask = 1;
        player.offeredTask = 1;
        player.albumEntries[0] = 5;
        player.collectedCount = 1;
        Cell[][] c = screen.tileMap.cells;
        // The chained assignment sets stats[14], skills[0] and skills[5] of the first pet cell to
        // 1.
        c[25][0].stats[14] = c[25][0].skills[0] = c[25][0].skills[5] = 1;
        c[26][0].stats[14] = c[26][0].skills[8] = 1;
        screen.saveGame();

        // FIRE on the main menu's initial cursor resumes play from the save. b_ must press UP to
        // reach new game at cursor 0.
        backToMainMenu();
        key(FIRE);
        waitUntil("play resumed", () -> screen.screenState == 2 && player.phase == 0);
        int[] s = hero().stats;
        assertArrayEquals("HP, max HP, fire, hearts", hp, new int[] {s[3], s[7], s[41], s[44]});
        assertEquals(4, hero().amounts[1]);
        assertEquals(1, player.itemIds[0]);
        // Task 2 was never seeded, so it must come back as -1.
        assertArrayEquals("tasks", new int[] {3, 1, -1, 1},
                new int[] {screen.itemBank.entries[0].status, screen.itemBank.entries[1].status,
                        screen.itemBank.entries[2].status, player.selectedTask});
        assertEquals(5, player.albumEntries[0]);
        assertEquals(1, player.collectedCount);
        c = screen.tileMap.cells;
        assertArrayEquals("pets' skills", new int[] {1, 1, 1},
                new int[] {c[25][0].skills[0], c[25][0].skills[5], c[26][0].skills[8]});
        waitUntil("both pets owned", () -> screen.tileMap.petCount == 2);
    }

    @Test
    public void b_licenceSlotOutlivesANewGameOverTheSave() throws Exception {
        // The licence bought through its charge screen, paid
        payBilling();
        smsShop();
        key(FIRE);
        waitUntil("the licence offer", () -> player.subState == 1);
        key(FIRE);
        waitUntil("the first SMS popup", () -> player.subState == 2);
        key(SOFT_LEFT);
        waitUntil("the second SMS popup", () -> player.subState == 6);
        key(SOFT_LEFT);
        waitUntil("the licence", () -> player.subState == 4);
        assertEquals(5, player.coins);
        // Slot 295 already holds 5 after the second SMS, without a saveGame call from this test.
        assertEquals("saved", 5, screen.saveData[295]);
        key(SOFT_RIGHT);
        waitUntil("the offers", () -> player.subState == 0);
        key(SOFT_RIGHT);
        waitUntil("the system menu", () -> player.phase == 11);
        backToMainMenu();
        key(UP);
        waitUntil("new game", () -> player.menuCursor == 0);
        key(FIRE);
        waitUntil("the overwrite question", () -> player.subState == 2);
        // No keeps the save
        key(RIGHT);
        // Choosing no (confirmChoice 1) keeps the save, so slot 105 still holds task 0's status 3
        // from a_.
        waitUntil("no", () -> player.confirmChoice == 1);
        key(FIRE);
        waitUntil("the main menu", () -> player.subState == 0);
        assertEquals(3, screen.saveData[105]);
        key(FIRE);
        waitUntil("the overwrite question", () -> player.subState == 2);
        key(FIRE);
        waitUntil("the opening dialog", () -> player.phase == 3);
        assertEquals("the licence kept", 5, screen.saveData[295]);
        // Accepting the overwrite zeroes slot 105 but keeps slot 295. The licence survives while
        // task progress restarts.
        assertEquals("the rest cleared", 0, screen.saveData[105]);
        while (player.phase == 3) {
            key(FIRE);
        }
        waitUntil("play", () -> screen.screenState == 2);
        assertEquals(5, player.coins);
        assertEquals("a fresh task book", 0, screen.itemBank.entries[0].status);
        assertEquals(60, hero().stats[3]);
    }
}
