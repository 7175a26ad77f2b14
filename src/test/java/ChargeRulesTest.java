import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the SMS charge: the two-SMS handshake, unpaid requests, the licence gates. */
public class ChargeRulesTest extends Emulator {

    @BeforeClass
    public static void play() throws Exception {
        newGame();
    }

    // 4000 gold needs two SMS: the first is counted, then remembered when the offer is reopened.
    @Test
    public void twoSmsProductCountsTheFirstAndNeedsTheSecond() throws Exception {
        payBilling();
        product(4);
        key(FIRE);
        int gold = hero().amounts[37];
        keys(FIRE, 2);
        key(SOFT_LEFT);
        waitUntil("the second SMS popup", () -> player.subState == 6);
        assertEquals(1, player.comboTable[4][0]);
        assertEquals("nothing yet", gold, hero().amounts[37]);
        key(SOFT_RIGHT);
        assertEquals(1, player.subState);
        key(FIRE);
        assertEquals("straight to the second SMS", 6, player.subState);
        key(SOFT_LEFT);
        waitUntil("done", () -> player.subState == 4);
        assertEquals(gold + 4000, hero().amounts[37]);
        key(FIRE);
        assertEquals("the count starts over", 0, player.comboTable[4][0]);
        keys(SOFT_RIGHT, 2);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // 体力满级 unpaid: the failure popup, no hearts, nothing counted.
    @Test
    public void unpaidRequestKeepsTheProduct() throws Exception {
        screen.billing = new SmsBilling();
        product(2);
        keys(FIRE, 3);
        assertEquals("the send popup", 2, player.subState);
        key(SOFT_LEFT);
        waitUntil("the failure popup", () -> player.subState == 5);
        assertEquals(0, hero().stats[44]);
        assertEquals(60, hero().stats[7]);
        assertEquals(0, player.comboTable[2][0]);
        keys(SOFT_RIGHT, 4);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // The chief's next task past the first area asks for the licence first.
    @Test
    public void chiefsTaskPastTheFirstAreaNeedsTheLicence() throws Exception {
        // The first area done (its boss task 17 handed in) and the chief's task 18 offered (jobs 11, 17)
        player.storyProgress = 6;
        player.offeredTask = 18;
        screen.itemBank.entries[18].status = 0;
        use(80);
        waitUntil("the chief's menu", () -> player.phase == 14);
        key(FIRE);
        assertEquals("the licence notice", 13, player.subState);
        key(FIRE);
        assertEquals("the licence offer", 8, player.subState);
        assertEquals(-1, player.selectedTask);
        keys(SOFT_RIGHT, 2);
        waitUntil("play", () -> screen.screenState == 2);
    }

    // F2 → 商城, down to product n.
    private static void product(int n) throws InterruptedException {
        smsShop();
        keys(DOWN, n);
        assertEquals(n, player.chargeOption);
    }
}
