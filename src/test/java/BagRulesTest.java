import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Rules of the bag (Player.addItem and the slot pruning): gold is never slotted, bag full, emptied slots. */
public class BagRulesTest extends Emulator {

    @Test
    public void goldNeverTakesASlot() throws Exception {
        emptyBag();
        give(0);
        give(37);
        assertEquals(0, player.itemIds[0]);
        assertEquals(-1, player.itemIds[1]);
    }

    @Test
    public void anEleventhKindAfterTheTrialOpensTheChargeScreenAndIsDroppedUnpaid() throws Exception {
        emptyBag();
        player.dazeTimer = 0; // stands for the ended bag trial
        int[] ids = {0, 1, 2, 3, 4, 5, 6, 7, 8, 10};
        for (int i = 0; i < ids.length; i++) {
            give(ids[i]);
        }
        assertEquals("ten kinds fit", 0, player.phase);
        give(13);
        waitUntil("the bag-full offer", () -> player.phase == 4 && player.subState == 9);
        assertEquals(6, player.chargeOption);
        key(SOFT_RIGHT);
        waitUntil("the offer declined", () -> player.subState == 8);
        key(SOFT_RIGHT);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
        assertEquals("the eleventh kind is dropped", 0, hero().amounts[13]);
        assertEquals(-1, player.itemIds[10]);
        assertEquals(10, player.itemIds[9]);
    }

    @Test
    public void anEmptiedSlotIsDroppedAndTheNextMovesUp() throws Exception {
        emptyBag();
        give(0);
        give(1);
        hero().stats[3] = 20; // stands for contact damage taken in play (job 7)
        key(STAR);
        waitUntil("the bag", () -> player.phase == 2);
        keys(FIRE, 2);
        waitUntil("item 0 used", () -> player.subState == 3);
        waitUntil("its slot dropped", () -> player.itemIds[0] == 1 && player.itemIds[1] == -1);
        key(FIRE);
        key(STAR);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    // A new game once per class, then an empty bag in play.
    private static void emptyBag() throws InterruptedException {
        if (player == null) {
            newGame();
        }
        for (int i = 0; i < player.itemIds.length; i++) {
            player.itemIds[i] = -1;
            hero().amounts[i] = 0;
        }
    }

    // One item picked up, as TileMap hands it over: addItem first when none is held.
    private static void give(int id) {
        if (hero().amounts[id] <= 0) {
            player.addItem(id);
        }
        hero().amounts[id]++;
    }
}
