import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the bag: use an item (and the "血量已满" refusal at full HP), sell an item. */
public class BagTest extends Emulator {

    @Test
    public void usesAndSellsItems() throws Exception {
        newGame();
        Cell hero = hero();
        // Stand for the pick-ups of play (job 7): 2 of item 0 and 3 of item 1
        player.addItem(0);
        hero.amounts[0] = 2;
        player.addItem(1);
        hero.amounts[1] = 3;
        key(STAR);
        waitUntil("the bag", () -> player.phase == 2 && player.subState == 0);
        assertEquals(0, player.itemIds[0]);
        assertEquals(1, player.itemIds[1]);
        key(FIRE);
        key(FIRE);
        waitUntil("血量已满", () -> player.subState == 8);
        assertEquals("nothing used at full HP", 2, hero.amounts[0]);
        key(FIRE);
        waitUntil("the bag list", () -> player.subState == 0);
        hero.stats[3] = 20; // stands for contact damage taken in play (job 7)
        key(FIRE);
        key(FIRE);
        waitUntil("the item used", () -> player.subState == 3);
        assertEquals("item 0 restores 20 HP", 40, hero.stats[3]);
        assertEquals(1, hero.amounts[0]);
        key(FIRE);
        key(RIGHT);
        waitUntil("the second item", () -> player.cursorIndex == 1);
        key(FIRE);
        key(RIGHT);
        waitUntil("sell chosen", () -> player.bagAction == 1);
        key(FIRE);
        waitUntil("the amount to sell", () -> player.subState == 4);
        key(RIGHT);
        key(FIRE);
        waitUntil("sold", () -> player.subState == 5);
        assertEquals("two sold", 1, hero.amounts[1]);
        assertEquals("gold for two", 2, hero.amounts[37]);
        key(FIRE);
        key(STAR);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }
}
