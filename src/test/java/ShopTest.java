import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: the shop: buy two products in amounts, gold too low, the gold SMS offer. */
public class ShopTest extends Emulator {

    @Test
    public void buysTwoProductsThenRunsShortOfGold() throws Exception {
        newGame();
        Cell hero = hero();
        hero.amounts[37] = 300; // stands for gold earned in play (job 7)
        key(POUND);
        waitUntil("the shop", () -> player.phase == 7 && player.subState == 0);
        while (player.shopCursor > 0) {
            key(LEFT);
        }
        buy(3); // 3 raw food (id 0) at 20
        assertEquals(240, hero.amounts[37]);
        assertEquals(3, hero.amounts[0]);
        keys(RIGHT, 2);
        waitUntil("the pet food", () -> player.shopCursor == 2);
        buy(2); // 2 pet food (id 6) at 100
        assertEquals(40, hero.amounts[37]);
        assertEquals(2, hero.amounts[6]);
        assertEquals(0, player.itemIds[0]);
        assertEquals(6, player.itemIds[1]);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        waitUntil("金币不够", () -> player.subState == 4);
        assertEquals("nothing bought", 40, hero.amounts[37]);
        key(FIRE);
        waitUntil("the gold offer", () -> player.subState == 10);
        key(SOFT_RIGHT);
        waitUntil("back to the shelf", () -> player.subState == 0);
        key(POUND);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    // Buys n of the product under the cursor: amount (right n-1 times), confirm, yes, done.
    private static void buy(int n) throws InterruptedException {
        key(FIRE);
        waitUntil("the amount", () -> player.subState == 1);
        keys(RIGHT, n - 1);
        waitUntil("amount " + n, () -> player.buyAmount == n);
        key(FIRE);
        key(FIRE);
        waitUntil("bought", () -> player.subState == 3);
        key(FIRE);
        waitUntil("the shelf", () -> player.subState == 0);
    }
}
