/*
 * Cooks two recipes at the cook and then fails a third attempt, checking the hero's amounts after
 * each one: dishes, materials and gold in slot 37 change together.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: the cook makes two dishes from their materials; materials missing. */
public class CookingTest extends Emulator {

    @Test
    public void cooksTwoDishes() throws Exception {
        newGame();
        Cell hero = hero();
        screen.itemBank.entries[4].status = 3; // stands for the chief's task 4 done (job 11)
        // Stand for materials picked up in play (job 7): 2 raw food (0), 1 of item 1, 100 gold
        player.addItem(0);
        hero.amounts[0] = 2;
        player.addItem(1);
        hero.amounts[1] = 1;
        hero.amounts[37] = 100;
        use(75);
        waitUntil("the cook's menu", () -> player.phase == 14);
        key(FIRE);
        waitUntil("the kitchen", () -> player.phase == 10 && player.subState == 0);
        key(FIRE);
        key(RIGHT);
        // RIGHT raises the portion count to 2, which the checks below rely on: two portions of
        // dish 3 use both raw food and 40 gold, leaving 100 − 40 = 60.
        waitUntil("two portions", () -> player.recipeMultiplier == 2);
        key(FIRE);
        waitUntil("cooked", () -> player.subState == 2);
        assertEquals("dish 3 from 2 raw food and 40 gold", 2, hero.amounts[3]);
        assertEquals(0, hero.amounts[0]);
        assertEquals(60, hero.amounts[37]);
        key(FIRE);
        key(RIGHT);
        // Recipe 1 is reached only through this RIGHT after the result is closed, and waiting on
        // recipeCursor keeps the next FIREs from cooking recipe 0.
        waitUntil("the second recipe", () -> player.recipeCursor == 1);
        key(FIRE);
        key(FIRE);
        waitUntil("cooked", () -> player.subState == 2);
        // One portion of recipe 1 takes item 1 and 30 gold: 60 − 30 = 30.
        assertEquals("dish 4 from item 1 and 30 gold", 1, hero.amounts[4]);
        assertEquals(30, hero.amounts[37]);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        // Cooking recipe 1 again with item 1 spent must fail, so subState 3 is awaited and dish 4
        // stays at 1.
        waitUntil("材料不足", () -> player.subState == 3);
        assertEquals(1, hero.amounts[4]);
        key(FIRE);
        key(SOFT_RIGHT);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }
}
