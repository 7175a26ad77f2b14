import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Rules of the shop and the kitchen: price times amount, costumes need their pet, pet skill 3 doubles cooking. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopCookRulesTest extends Emulator {

    @Test
    public void aCostumeNeedsItsPet() throws Exception {
        ready();
        hero().amounts[37] = 100; // stands for gold earned in play (job 7)
        openShelf(8); // costume 39 of the first pet
        key(FIRE);
        waitUntil("拥有小精灵才能购买", () -> player.subState == 6);
        key(FIRE);
        key(POUND);
        screen.tileMap.petStatus = 2; // stands for the task that gives the first pet (job 11)
        waitUntil("the pet owned", () -> screen.tileMap.petCount == 1);
        openShelf(8);
        keys(FIRE, 3);
        waitUntil("wear it?", () -> player.subState == 8);
        assertEquals(0, hero().amounts[37]);
        assertEquals(1, hero().amounts[39]);
        key(FIRE);
        waitUntil("worn", () -> player.subState == 9);
        assertEquals(1, screen.tileMap.companionFlags[0]);
        key(FIRE);
        key(POUND);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    @Test
    public void petSkillThreeDoublesCooking() throws Exception {
        ready();
        screen.tileMap.petStatus = 2; // stands for the task that gives the first pet (job 11)
        screen.itemBank.entries[4].status = 3; // stands for the chief's task 4 done (job 11)
        screen.tileMap.cells[25][0].skills[3] = 1; // stands for the skill learned at the pet master (job 15)
        player.addItem(0); // stands for one raw food and 20 gold from play (job 7)
        hero().amounts[0] = 1;
        hero().amounts[37] = 20;
        use(75);
        waitUntil("the cook's menu", () -> player.phase == 14);
        key(FIRE);
        waitUntil("the kitchen", () -> player.phase == 10);
        keys(FIRE, 2);
        waitUntil("cooked", () -> player.subState == 2);
        assertEquals("one portion of materials, two dishes", 2, hero().amounts[3]);
        key(FIRE);
        key(SOFT_RIGHT);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    @Test
    public void priceIsPriceTimesAmountAndTheAmountWrapsTo99() throws Exception {
        ready();
        hero().amounts[37] = 2000; // stands for gold earned in play (job 7)
        openShelf(0); // raw food at 20
        key(FIRE);
        key(LEFT);
        waitUntil("99 of it", () -> player.buyAmount == 99);
        waitUntil("the price", () -> player.itemPrice == 99 * 20);
        keys(FIRE, 2);
        waitUntil("bought", () -> player.subState == 3);
        assertEquals(20, hero().amounts[37]);
        key(FIRE);
        key(POUND);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    private static void ready() throws InterruptedException {
        if (player == null) {
            newGame();
        }
    }

    // '#' opens the shop; the arrows put the cursor on a shelf slot.
    private static void openShelf(int slot) throws InterruptedException {
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
        key(POUND);
        waitUntil("the shop", () -> player.phase == 7);
        while (player.shopCursor / 5 != slot / 5) {
            key(player.shopCursor < slot ? DOWN : UP);
        }
        while (player.shopCursor != slot) {
            key(player.shopCursor < slot ? RIGHT : LEFT);
        }
    }
}
